/*
 * Registers the Node.js category with the directory collector framework and crawls with the plain
 * JavaScript collector.
 */
package com.ibm.appscan.internal.discovery.nodejs;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.nodejs.INodeJSConstants;
import com.ibm.appscan.internal.discovery.js.JavaScriptCollector;

import java.io.File;

public class NodeJSCollectorFactory implements ICollectorFactory, INodeJSConstants {

	public String getCategory() {
		// The category id doubles as its label, returned as the raw key rather than a localized
		// message.
		return CATEGORY_NODEJS;
	}
	
	public String getCategoryLabel() {
		return CATEGORY_NODEJS;
	}

	public boolean includeInDefault() {
		return false;
	}

	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) 
	{
		// Crawl root and proxy are ignored; each call builds a new collector.
		return new JavaScriptCollector();
	}

}
