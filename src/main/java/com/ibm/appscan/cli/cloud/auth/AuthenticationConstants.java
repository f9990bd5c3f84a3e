/*
 * Names the property keys, all under the connection prefix, for login settings: username,
 * password, server, environment, token, persistence, SSL bypass and federated login.
 */
package com.ibm.appscan.cli.cloud.auth;

public interface AuthenticationConstants {
	public static final String ACCEPT_SSL = "connection.bypassSSL"; //$NON-NLS-1$
	public static final String API_ENV = "connection.environment"; //$NON-NLS-1$
	public static final String USERNAME = "connection.username"; //$NON-NLS-1$
	public static final String PASSWORD = "connection.password"; //$NON-NLS-1$
	/**
	 * Key for whether the login is kept after the command ends.
	 */
	public static final String PERSIST = "connection.persist"; //$NON-NLS-1$
	public static final String SERVER = "connection.server"; //$NON-NLS-1$
	public static final String TOKEN = "connection.token"; //$NON-NLS-1$
	public static final String FEDERATED = "connection.federated"; //$NON-NLS-1$
}
