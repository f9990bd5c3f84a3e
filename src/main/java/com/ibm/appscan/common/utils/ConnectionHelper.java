/*
 * Changes process-wide defaults of Java networking. bypassSSL gives every later HttpsURLConnection
 * a TLS socket factory whose trust manager checks no certificate, and a host name verifier that
 * accepts every name. setCredentials installs a default Authenticator. Each call replaces the
 * default set before it for every caller in the JVM.
 */
package com.ibm.appscan.common.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Process-wide settings of HTTP connections.
 */
public class ConnectionHelper {

	/**
	 * Makes every later HTTPS connection of this process accept any certificate and any host
	 * name (for servers with self-signed certificates, when the user asked for it).
	 * @throws GeneralSecurityException if no TLS context can be made
	 */
	public static void bypassSSL() throws GeneralSecurityException {
		TrustManager[] trustAll = new TrustManager[] {new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			// Returning without throwing accepts the chain, so every server certificate passes;
			// the client check above does the same.
			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}
		}};
		SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
		context.init(null, trustAll, new java.security.SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
	}

	/**
	 * Answers the server's and proxies' requests for a user name and password with these.
	 * @param user the user name
	 * @param password the password
	 */
	public static void setCredentials(final String user, final char[] password) {
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The same user and password answer every request, whatever the host, scheme or
				// prompt. The array is held by reference, so clearing it after setCredentials
				// changes what later requests get.
				return new PasswordAuthentication(user, password);
			}
		});
	}
}
