// Stand-in for the cryptography helpers of the analyzer's shared library
// (com.ibm.analyzer.common.utils.EncryptionUtils): FIPS mode through the Bouncy Castle FIPS providers.
package com.ibm.analyzer.common.utils;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.crypto.fips.FipsStatus;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * Turns on FIPS mode for the process: the FIPS-certified cryptography provider first, and the TLS
 * provider on top of it in FIPS mode, so that HTTPS connections use approved algorithms only.
 */
public final class EncryptionUtils {

	private static final String JSSE_PROVIDER_NAME = "BCJSSE"; //$NON-NLS-1$

	private EncryptionUtils() {
	}

	/**
	 * Installs the FIPS providers ahead of the runtime's own, once.
	 */
	public static synchronized void initFIPSMode() {
		Provider fips = Security.getProvider(BouncyCastleFipsProvider.PROVIDER_NAME);
		if (fips == null) {
			fips = new BouncyCastleFipsProvider();
			Security.insertProviderAt(fips, 1);
		}
		if (Security.getProvider(JSSE_PROVIDER_NAME) == null)
			Security.insertProviderAt(new BouncyCastleJsseProvider(true, fips), 2);
	}

	/**
	 * @return true if the FIPS module passed its self-tests and the TLS provider runs in FIPS mode
	 */
	public static boolean isFipsEnabled() {
		Provider jsse = Security.getProvider(JSSE_PROVIDER_NAME);
		return Security.getProvider(BouncyCastleFipsProvider.PROVIDER_NAME) != null && FipsStatus.isReady()
				&& jsse instanceof BouncyCastleJsseProvider && ((BouncyCastleJsseProvider) jsse).isFipsMode();
	}
}
