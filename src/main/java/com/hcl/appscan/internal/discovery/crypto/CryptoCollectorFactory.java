/*
 * Registers the Crypto discovery category, reporting its identifier as both the id and the label.
 * The category joins default discovery only when SystemUtil reports crypto enabled or crypto-only.
 * Each directory gets its own CryptoCollector, built from the target proxy's include and exclude
 * patterns.
 */
package com.hcl.appscan.internal.discovery.crypto;

import com.hcl.appscan.discovery.crypto.ICryptoConstants;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;

import java.io.File;

/**
 * Factory for CryptoCollector
 */
public class CryptoCollectorFactory implements ICollectorFactory, ICryptoConstants {

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#getCategory()
	 */
	@Override
	public String getCategory() {
		return CATEGORY_CRYPTO;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#getCategoryLabel()
	 */
	@Override
	public String getCategoryLabel() {
		return CATEGORY_CRYPTO;
	}

	@Override
	public boolean includeInDefault() {
		// Either setting is enough; with both off, the category is left out of the default run.
		return SystemUtil.isCryptoEnabled() ||
				SystemUtil.isCryptoOnly();
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICollectorFactory#createCollector(java.io.File, com.ibm.appscan.common.model.IScanTargetProxy)
	 */
	@Override
	public ICollector createCollector(File dir, IScanTargetProxy targetProxy) {
		// Includes go before excludes, matching the CryptoCollector constructor's parameter order.
		return new CryptoCollector(dir, targetProxy.getIncludes(), targetProxy.getExcludes());
	}

}
