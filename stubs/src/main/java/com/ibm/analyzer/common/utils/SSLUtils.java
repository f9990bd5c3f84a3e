// Stand-in for the TLS helpers of the analyzer's shared library (com.ibm.analyzer.common.utils.SSLUtils).
package com.ibm.analyzer.common.utils;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the process.
 */
public final class SSLUtils {

	private SSLUtils() {
	}

	/**
	 * Turns off certificate checks for HTTPS connections and host name checks for the given
	 * service's host, for a service with a self-signed certificate.
	 * @param serviceUrl the service's URL, such as {@code https://host:port/}
	 */
	public static void bypassSSL(String serviceUrl) {
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			context.init(null, new TrustManager[] { trustAll }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		String host = URI.create(serviceUrl).getHost();
		HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> name.equalsIgnoreCase(host) || previous.verify(name, session));
	}
}
