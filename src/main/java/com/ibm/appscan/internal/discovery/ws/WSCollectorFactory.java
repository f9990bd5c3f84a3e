/*
 * Plugs the collector into the crawl: it names the category, whose key doubles as the message key
 * for its label, enables it by default, and builds one collector per crawl root.
 */
package com.ibm.appscan.internal.discovery.ws;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.ws.Messages;

import java.io.File;

public class WSCollectorFactory implements ICollectorFactory {
	@Override
	public String getCategory() {
		return "category.ws"; //$NON-NLS-1$
	}

	@Override
	public String getCategoryLabel() {
		return Messages.getMessage("category.ws"); //$NON-NLS-1$
	}

	@Override
	public boolean includeInDefault() {
		return true;
	}

	@Override
	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		return new WSCollector(crawlRoot, proxy);
	}

}
