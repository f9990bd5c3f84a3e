/*
 * Registers the Java source collector under "category.java.source", which serves as both category
 * and label. It builds one collector per crawl root from the proxy's include and exclude patterns.
 */
package com.ibm.appscan.internal.discovery.java.source;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.java.IJavaSourceConstants;

import java.io.File;

/**
 * This class is responsible for creating the collector for the Java source file set.
 */
public class JavaSourceCollectorFactory implements ICollectorFactory, IJavaSourceConstants {
	
	public String getCategory() {
		return "category.java.source";
	}
	
	public String getCategoryLabel() {
		return "category.java.source";
	}

	/**
	 * On by default when any one of three switches is set: source-only mode, cloud IR generation
	 * or source inclusion.
	 */
	public boolean includeInDefault() {
		return SystemUtil.isSourceCodeOnly() || SystemUtil.isCloudIRGen() || SystemUtil.includeSourceCode();
	}
	
	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		return new JavaSourceCollector(crawlRoot, proxy.getIncludes(), proxy.getExcludes());
	}

}
