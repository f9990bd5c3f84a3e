/*
 * Plugs crypto handling into the inherited collector by naming its type and extension group, then
 * wraps the files it gathered in a CryptoStrategy rooted at the crawl root.
 */
package com.hcl.appscan.internal.discovery.crypto;

import com.hcl.appscan.discovery.crypto.ICryptoConstants;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.discovery.dir.BaseCustomCollector;

import java.io.File;
import java.util.Set;

/**
 * Collector that feeds crypto source files to {@link CryptoStrategy}. File walking
 * and include/exclude filtering are inherited from {@link BaseCustomCollector}.
 */
public class CryptoCollector extends BaseCustomCollector implements ICryptoConstants {

	public CryptoCollector(File crawlRoot, Set<StringPattern> incPatterns, Set<StringPattern> excPatterns){
		super(crawlRoot, incPatterns, excPatterns);
	}
	
	@Override
	public String getType() {
		return CRYPTO_COLLECTOR;
	}

	@Override
	protected String getFileExtensionSetName() {
		// This group decides which extensions count as crypto sources; CryptoStrategy reports the
		// same group.
		return CRYPTO_EXTGROUP;
	}

	@Override
	protected ScanTargetStrategy getScanTargetStrategy(
			ScanTargetStrategy strategy) {
		// The passed-in strategy is not used; each call builds a new CryptoStrategy from the
		// current crawl root and scan files.
		return new CryptoStrategy(getCrawlRoot(), getScanFiles());
	}

}
