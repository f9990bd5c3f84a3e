package com.ibm.appscan.internal.discovery.java;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.java.Messages;

import java.io.File;

/**
 * Supplies the category.java collector. Each target gets a JavaCollector built from that target's
 * own include and exclude patterns.
 */
public class JavaCollectorFactory implements ICollectorFactory {

	@Override
	public String getCategory() {
		return "category.java"; //$NON-NLS-1$
	}

	@Override
	public String getCategoryLabel() {
		return Messages.getMessage("category.java"); //$NON-NLS-1$
	}

	@Override
	public boolean includeInDefault() {
		/* Include in default only if the java stager is not being used
		 * and the source code only flag isn't set
		 */
		return !SystemUtil.useStagerForJavaFiles() && !SystemUtil.isSourceCodeOnly();
	}
	
	@Override
	public ICollector createCollector(File crawlRoot, IScanTargetProxy proxy) {
		return new JavaCollector(crawlRoot, proxy, proxy.getIncludes(), proxy.getExcludes());
	}
}
