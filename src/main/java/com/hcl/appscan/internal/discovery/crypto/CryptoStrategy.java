/*
 * Describes crypto scan targets: it reports Crypto as both type and language and assigns the
 * single crypto category whatever the build info.
 */
package com.hcl.appscan.internal.discovery.crypto;

import com.hcl.appscan.discovery.crypto.ICryptoConstants;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;

import java.io.File;
import java.util.Set;

/**
 * ScanTargetStrategy for the crypto source files discovered by {@link CryptoCollector}.
 */
public class CryptoStrategy extends CustomFileCollectorStrategy implements ICryptoConstants {

	/**
	 * Unlike the two-argument constructor, this one does not call init.
	 */
	public CryptoStrategy(){
	}
	
	public CryptoStrategy(File root, Set<IScanFile> srcFiles){
	  // Only the root and source files are supplied; the second init argument is null.
	  init(root, null, srcFiles);
	}
	
	@Override
	public String getType() {
		return CRYPTO;
	}

	@Override
	public String getLanguageType() {
		return CRYPTO;
	}

	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] {CATEGORY_CRYPTO};
	}

	@Override
	protected String getExtensionGroup() {
		return CRYPTO_EXTGROUP;
	}

}
