package com.hcl.appscan.discovery.crypto;

/**
 * Identifiers used to register the Crypto category with the discovery pipeline.
 */
public interface ICryptoConstants {

	/** Discovery category identifier. */
	String CATEGORY_CRYPTO = "category.crypto"; //$NON-NLS-1$

	/** Collector type identifier used by the discovery framework. */
	String CRYPTO_COLLECTOR = "CryptoCollector"; //$NON-NLS-1$

	/** Language type identifier used by the discovery framework. */
	String CRYPTO = "Crypto"; //$NON-NLS-1$

	/** Extension group used to pick up crypto source files. */
	String CRYPTO_EXTGROUP = "crypto"; //$NON-NLS-1$
}
