/*
 * Plugs the IaC collector into directory discovery. It reports the IaC category under the same
 * constant for both id and label, and asks to be part of the default discovery. It builds one
 * collector per crawl root, filtered by the target's include and exclude patterns.
 */
package com.hcl.appscan.internal.discovery.iac;

import com.hcl.appscan.discovery.iac.IaCConstants;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;

import java.io.File;

/**
 * Factory for IaCCollector.
 */
public class IaCCollectorFactory implements ICollectorFactory, IaCConstants {

	@Override
	public String getCategory() {
		return CATEGORY_IAC;
	}

	@Override
	public String getCategoryLabel() {
		return CATEGORY_IAC;
	}

	@Override
	public boolean includeInDefault() {
		return true;
	}

	/**
	 * The proxy's include and exclude patterns filter the crawl under dir.
	 */
	@Override
	public ICollector createCollector(File dir, IScanTargetProxy proxy) {
		return new IaCCollector(dir, proxy.getIncludes(), proxy.getExcludes());
	}
}
