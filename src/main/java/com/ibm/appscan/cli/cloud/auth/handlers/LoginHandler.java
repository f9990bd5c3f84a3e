package com.ibm.appscan.cli.cloud.auth.handlers;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IConsole;
import com.ibm.appscan.common.utils.ConnectionHelper;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Handles login, including authentication with an API key, token
 * retrieval, and credential storage.
 * 
 *
 */
public class LoginHandler implements SaaSConstants {
	private HttpClient m_httpClient;
	private IConsole m_console;
	private IProgress m_progress;
	private AuthenticationProvider m_authProvider;

	public LoginHandler() {
		m_console = CommonCLICore.getIOConsole();
		m_progress = new ProgressAdapter();
		m_authProvider = AuthenticationProvider.getInstance();
	}
	
	/**
	 * Overridable so the server resolved for a user can be replaced.
	 */
	protected String getServer(String username) {
		return WebServiceUtil.getServer(username);
	}

	/**
	 * Logs into the SCX server resolved for the given user.
	 * 
	 * @param username
	 *            
	 * @param password
	 * 
	 * @param acceptSSL
	 *            trust the host if <code>true</code>
	 * @param persist
	 *            if persist in store
	 * @return <CODE>true</CODE> if the login is successful.
	 */
	public boolean login(String username, char[] password, boolean acceptSSL, boolean persist, LoginType type) {
		return login(username, password, acceptSSL, persist, type, null);
	}
	public boolean login(String username, char[] password, boolean acceptSSL, boolean persist, LoginType type, String clientType) {
		// This overload always resolves the server from the username.
		return login(username, password, acceptSSL, persist, type, clientType, getServer(username));
	}
	/**
	 * Logs in with a user name and password through the form login of the server.
	 * 
	 * @param username
	 *            the user name
	 * @param password
	 *            the password, cleared afterwards
	 * @param saveCredentials
	 *            if the credentials are kept to renew the session
	 * @param bypassSSL
	 *            trust the host if <code>true</code>
	 * @param server
	 *            the server, or null for the one resolved for the user
	 */
	public void loginWithIBMID(String username, char[] password, boolean saveCredentials, boolean bypassSSL, String server) {
		login(username, password, bypassSSL, saveCredentials, LoginType.ASoC, null, server);
	}

	/**
	 * Logs into the SCX server.
	 * 
	 * @param server
	 *            - can be null if the server resolved for the given user should be used.
	 * @param username
	 *            
	 * @param password
	 * 
	 * @param acceptSSL
	 *            trust the host if <code>true</code>
	 * @param persist
	 *            if persist in store
	 * @return <CODE>true</CODE> if the login is successful.
	 */
	public boolean login(String username, char[] password, boolean acceptSSL, boolean persist, LoginType type, String clientType, String server) {

		if (server == null) {
			// A null server means the one resolved for the username, so the command's optional
			// -service_url can be passed straight through.
			server = getServer(username);
		}
		
		
		String accessToken = null;
		String apiEnvironment = "SCX"; //$NON-NLS-1$
		
		try {
			// A new HttpClient is made for every login attempt.
			m_httpClient = new HttpClient();

			accessToken = externalLogin(server, username, password, type, clientType, acceptSSL);	
			// A login only counts as successful when a token came back and the connection was
			// saved.
			return saveToken(accessToken, server, apiEnvironment, persist, username, password, acceptSSL, type);
		} catch (SSLHandshakeException e) {
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("err.ssl", server))); //$NON-NLS-1$
			CommonCLICore.getLogManager()
					.log(new Message(Message.ERROR, Messages.getMessage("err.ssl", server))); //$NON-NLS-1$
			return false;

		} catch (IOException | GeneralSecurityException e) {
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.error", server)));		//$NON-NLS-1$
			CommonCLICore.getLogManager().log(new Message(e));
			return false;
		} finally {
			// clear the plain text password from memory
			Arrays.fill(password, '0');
		}
	}

	private boolean saveToken(String accessToken, String server, String apiEnvironment, boolean persist, String username, char [] password, boolean acceptSSL, LoginType type ) {
		// Values are held as char arrays so that secrets are not kept as Strings. A failed login
		// stores a null token.
		Map<String, char[]> connectionProperties = new HashMap<String, char[]>();
		connectionProperties.put("connection.server", server.toCharArray()); //$NON-NLS-1$
		connectionProperties.put("connection.token", accessToken != null? accessToken.toCharArray() : null); //$NON-NLS-1$
		connectionProperties.put("connection.environment", apiEnvironment.toCharArray()); //$NON-NLS-1$
		// Username and password are stored only for persisted logins.
		if(persist){
			connectionProperties.put("connection.persist", "true".toCharArray()); //$NON-NLS-1$ //$NON-NLS-2$
			connectionProperties.put("connection.username", username.toCharArray()); //$NON-NLS-1$
			connectionProperties.put("connection.password", password); //$NON-NLS-1$
		}
		if(acceptSSL){
			connectionProperties.put("connection.bypassSSL", "true".toCharArray()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(type == LoginType.ASoC_Federated){
			connectionProperties.put("connection.federated", "true".toCharArray()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (accessToken != null
				&& apiEnvironment != null
				&& m_authProvider.saveConnection(connectionProperties)) {

			m_console.println(Messages.getMessage("login.success")); //$NON-NLS-1$
			
			return true ;
		} else {
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.error", server)));		//$NON-NLS-1$
			return false;
		}
	}
	/**
	 * Saves the given access token for the SCX server.
	 */
	public boolean saveToken(String accessToken, String username, char [] password ) {
		if (username == null) {
			// Without a username, the token is saved as a plain, non-persisted ASoC connection.
			// With one, it is saved as persisted and federated, together with the credentials.
			return saveToken(accessToken, WebServiceUtil.getSCXServer(), "SCX", false, null, null, false, LoginType.ASoC); //$NON-NLS-1$
		} else {
			return saveToken(accessToken, WebServiceUtil.getSCXServer(), "SCX", true, username, password, false, LoginType.ASoC_Federated); //$NON-NLS-1$
		}
	}

	/*
	 * Log into SCX with an API key id and secret.
	 * 
	 * @param server
	 * 
	 * @param username
	 * 
	 * @param password
	 * 
	 * @return Access token 
	 */
	private String externalLogin(String server, String username,
			char[] password, LoginType type, String clientType, boolean acceptssl) throws IOException,
			GeneralSecurityException {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");  //$NON-NLS-1$ //$NON-NLS-2$
		headers.put("charset", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(acceptssl){
			// The bypass must happen before the POST below, or an untrusted certificate would fail
			// the handshake.
			ConnectionHelper.bypassSSL();
		}

		if (clientType != null) {
			// Only letters, digits, '-', '.' and '_' are kept. For example, "my tool/2.0" becomes
			// "mytool2.0".
			clientType = clientType.replaceAll("[^a-zA-Z0-9\\-\\._]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			headers.put("ClientType", clientType); //$NON-NLS-1$
		} else {
			// When no client type is given, the header falls back to the system value and the JSON
			// body leaves out the ClientType field.
			headers.put("ClientType", String.valueOf(SystemUtil.getClientType())); //$NON-NLS-1$
		}
		if (type == LoginType.ASoC) {
			// A user name and password go to the form login.
			Map<String, char[]> form = new HashMap<String, char[]>();
			form.put("Username", username.toCharArray()); //$NON-NLS-1$
			form.put("Password", password); //$NON-NLS-1$
			headers.put("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
			return extractToken(m_httpClient.postForm(server + "/api/V2/Account/IBMIdLogin", headers, form), "Token"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		JSONObject params = new JSONObject();
		String url = null;
		HttpResponse response = null;
		try {

			if (clientType != null) {
				clientType = clientType.replaceAll("[^a-zA-Z0-9\\-\\._]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				params.put("ClientType", clientType); //$NON-NLS-1$
			}
			params.put("KeyId", username); //$NON-NLS-1$
			// This JSON body holds the secret as an immutable String, which the finally block in
			// login cannot clear.
			params.put("KeySecret", new String(password)); //$NON-NLS-1$
			url = server + "/api/v4/Account/ApiKeyLogin"; //$NON-NLS-1$
			response = m_httpClient.post(url, headers, params.toString()
					.toCharArray());
		} catch (JSONException e) {
			throw new IOException(e);
		}

		// A null result, from a non-200 reply or a missing field, makes saveToken report a failed
		// login.
		return extractToken(response, "Token"); //$NON-NLS-1$
			}

	@SuppressSecurityTrace
	private String extractToken(HttpResponse response, String tokenType)
			throws IOException {
		String token = null;
		try {
			JSONArtifact json = response.getResponseBodyAsJSON();
			if (response != null && response.getResponseCode() == 200) {
				JSONObject object = (JSONObject) json;
				 // getString throws if the field is missing. The catch below then logs the error,
				 // and null is returned.
				 token = object.getString(tokenType);
			}
		} catch (JSONException e) {
	        CommonCLICore.getLogManager().log(new Message(e));
	    }

		return token;

	}
}
