/*
 * Ends a cloud session by sending a GET to the server's logout endpoint with the current
 * authorization header, and can then delete the stored connection.
 */
package com.ibm.appscan.cli.cloud.auth.handlers;

import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;

import java.io.IOException;
import java.util.Map;

public class LogoutHandler implements SaaSConstants {
	private HttpClient m_httpClient = new HttpClient();

	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();
	
	public boolean logout() {
		String request_url = m_authProvider.getServer() + "/api/V2/Account/Logout";
		HttpResponse response;
		boolean loggedOut = false;
		
		try {
			// An expired token counts as already logged out, so no request is sent and the result
			// is true.
			if (!m_authProvider.isTokenExpired()){
				Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();
				response = m_httpClient.get(request_url, request_headers, null);
				
				// Only HTTP 200 counts as success; a null response or any other code gives false.
				loggedOut = (response != null)? response.getResponseCode() == 200 : false;
			}
			else{
				loggedOut = true;
			}
		} catch (IOException e) {
			// The IOException is logged, not rethrown, so the method returns false.
			CommonCLICore.getLogManager().log(new Message(e));
		}

		return loggedOut;
	}
	
	public boolean logoutAndForget() {
		// deleteConnection runs only when logout returned true, so a failed logout keeps the
		// stored connection.
		if (logout() && m_authProvider.deleteConnection())
			return true;
		else
			return false;
	}
}
