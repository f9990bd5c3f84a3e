/*
 * Reports whether the shared authentication provider's token is still unexpired.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;

import java.io.IOException;

public class AuthenticationManager {
	public static boolean isAuthenticated() throws IOException {
		return !AuthenticationProvider.getInstance().isTokenExpired();
	}

}
