/*
 * Signals a failed login; the no-argument form uses the localized login.error message text.
 */
package com.ibm.appscan.cli.cloud.auth;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public AuthenticationException() {
		super(Messages.getMessage("login.error")); //$NON-NLS-1$
	}
	
	public AuthenticationException(String message) {
		super(message);
	}
}
