/*
 * Registers the Java stager collector under "category.java.stager" and builds one per crawl root,
 * passing the whole proxy.
 */
package com.ibm.appscan.internal.discovery.java.stage;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.java.IJavaStagerConstants;

import java.io.File;

public class JavaStagerCollectorFactory implements ICollectorFactory, IJavaStagerConstants {

	public String getCategory() {
		return "category.java.stager";
	}

	public String getCategoryLabel() {
		return "category.java.stager";
	}

	/**
	 * On by default only when the stager is enabled for Java files and source-only mode is off,
	 * because source-only mode turns the source collector on instead.
	 */
	public boolean includeInDefault() {
		return SystemUtil.useStagerForJavaFiles()  && !SystemUtil.isSourceCodeOnly() ; 
	}

	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		return new JavaStagerCollector(crawlRoot, proxy);
	}

}
