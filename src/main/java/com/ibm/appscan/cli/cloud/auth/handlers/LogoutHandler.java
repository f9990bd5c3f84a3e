package com.ibm.appscan.cli.cloud.auth.handlers;

import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class LogoutHandler implements SaaSConstants {
	private HttpClient m_httpClient;
	private AuthenticationProvider m_authProvider;

	public LogoutHandler() {
		m_httpClient = new HttpClient();
		m_authProvider = AuthenticationProvider.getInstance();
	}

	/**
	 * Requests "logout" upstream unless the stored token has already expired.
	 * 
	 * @return true if successful, false if not.
	 */
	public boolean logout() {
		String request_url = m_authProvider.getServer() + "/api/v4/Account/Logout"; //$NON-NLS-1$
		boolean loggedOut = false;

		try {
			// An expired token counts as already logged out, and no request is sent. The header is
			// taken after the check, which may have logged in again with a new token.
			if (!m_authProvider.isTokenExpired()) {
				Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();
				HttpResponse response = m_httpClient.get(request_url, request_headers, null);
				// Only HTTP 200 counts as success. A network error is logged and leaves the result
				// false.
				loggedOut = response != null ? response.getResponseCode() == HttpURLConnection.HTTP_OK :  false;
				
			}else{
				loggedOut = true;
			}
		} catch (IOException e) {
			CommonCLICore.getLogManager().log(new Message(e));
		}

		return loggedOut;

	}

	public boolean logoutAndForget() {
		// The saved connection is deleted only when the logout itself succeeded, because &&
		// short-circuits.
		return logout() && m_authProvider.deleteConnection();
	}

}
