// Stand-in for the HTTP authentication helper of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.HttpAuthenticator), on java.net.Authenticator.
package com.ibm.android.analyzer.common.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide authenticator: answers a server's or proxy's request for credentials with the
 * ones set for its host and port.
 */
public final class HttpAuthenticator extends Authenticator {

	private static final HttpAuthenticator s_instance = new HttpAuthenticator();

	private final Map<String, PasswordAuthentication> m_credentials = new ConcurrentHashMap<>();

	private HttpAuthenticator() {
	}

	/**
	 * Sets the credentials for a host and installs this authenticator as the default.
	 * @param type whether the host is a server or a proxy
	 * @param host the host
	 * @param port the port
	 * @param user the user name
	 * @param password the password
	 */
	public static void setCredentials(RequestorType type, String host, int port, String user, String password) {
		s_instance.m_credentials.put(key(type, host, port), new PasswordAuthentication(user, password.toCharArray()));
		Authenticator.setDefault(s_instance);
	}

	private static String key(RequestorType type, String host, int port) {
		return type + " " + host.toLowerCase() + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return m_credentials.get(key(getRequestorType(), getRequestingHost(), getRequestingPort()));
	}
}
