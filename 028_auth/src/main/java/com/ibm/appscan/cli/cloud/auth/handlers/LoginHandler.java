/*
 * Signs a user in to the cloud service and records the resulting session. The three public entry
 * points each pick a LoginType and pass it to login. login chooses the server and posts the
 * credentials as a form through a fresh HttpClient, using internalLogin in development mode and
 * externalLogin otherwise. It then takes the "Token" field from a 200 JSON reply and hands it to
 * saveToken. saveToken builds the connection property map and passes it to AuthenticationProvider
 * for encrypted storage. The secret array passed in is overwritten once login returns, so callers
 * must not reuse it.
 */
package com.ibm.appscan.cli.cloud.auth.handlers;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.ConnectionHelper;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * A class for creating a cloud connection.
 */
public class LoginHandler implements SaaSConstants {
	/**
	 * Replaced with a new client on every login call; externalLogin and internalLogin use it, so
	 * they must only run after login has set it.
	 */
	private HttpClient m_httpClient;

	private IConsole m_console = CommonCLICore.getIOConsole();

	private IProgress progress = new ProgressAdapter();

	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();

	public void loginToBluemix(String accountName, char[] password, boolean saveCredentials, boolean bypassSSL) {
		login(accountName, password, bypassSSL, saveCredentials, LoginType.Bluemix);
	}

	public void loginWithIBMID(String username, char[] password, boolean saveCredentials, boolean bypassSSL) {
		login(username, password, bypassSSL, saveCredentials, LoginType.ASoC);
	}

	public void loginWithAPIKey(String keyId, char[] keySecret, boolean saveCredentials, boolean bypassSSL) {
		login(keyId, keySecret, bypassSSL, saveCredentials, LoginType.ASoC_Federated);
	}

	/**
	 * Protected so a subclass can choose the server; AuthenticationProvider's reconnect overrides
	 * it to reuse the server recorded in the token file.
	 */
	protected String getServer(boolean connectToBluemix) {
		return connectToBluemix ? WebServiceUtil.getBlueMixServer() : WebServiceUtil.getSCXServer();
	}

	/**
	 * Creates a new cloud connection.
	 * @param name The bluemix id, IBMid username or API key ID.
	 * @param secret The password or API key secret.
	 * @param type The {@link LoginType}.
	 * @return boolean success or failure.
	 */
	public boolean login(String name, char[] secret, boolean bypassSSL, boolean saveCredentials, LoginType type) {
		String accessToken = null;
		// Only Bluemix logins use the Bluemix server and record "BlueMix" as the environment; ASoC
		// and ASoC_Federated both use the SCX server and record "SCX".
		boolean connectToBluemix = type == LoginType.Bluemix;
		String server = getServer(connectToBluemix);

		String apiEnvironment = connectToBluemix ? "BlueMix" : "SCX";
		try {
			m_httpClient = new HttpClient();
			// In development mode the type is ignored: the server comes from
			// WebServiceUtil.getServer, the internal domain login is used, and the environment is
			// recorded as "Local".
			if (SystemUtil.isDevelopment()) {
				server = WebServiceUtil.getServer();
				accessToken = internalLogin(server, name, secret, bypassSSL);
				apiEnvironment = "Local";
			} else {
				accessToken = externalLogin(server, name, secret, type);
			}
			// Runs before the finally block, so the secret is still intact when saveToken stores
			// it for a persisted connection.
			boolean ret = saveToken(accessToken, server, apiEnvironment, saveCredentials, name, secret, bypassSSL, type);
			return ret;
		} catch (IOException e) {
			e.printStackTrace();

			CommonCLICore.getLogManager().log(new Message(e));
		} finally {
			// Overwrites the caller's array with '0' characters whether login succeeded or threw,
			// so the same array cannot be reused for another attempt.
			Arrays.fill(secret, '0');
		}
		// Reached only after an IOException, which is printed and logged rather than rethrown.
		return false;
	}

	private boolean saveToken(String accessToken, String server, String apiEnvironment, boolean saveCredentials, String name, char[] secret, boolean bypassSSL, LoginType type) {
		// Values are char arrays so the secret can be stored without being turned into a String;
		// the password entry is the caller's own array.
		Map<String, char[]> connectionProperties = new HashMap<String, char[]>();
		connectionProperties.put("connection.server", server.toCharArray());
		// A null token is kept in the map, but the check further down stops it from ever being
		// written.
		connectionProperties.put("connection.token", (accessToken != null) ? accessToken.toCharArray() : null);
		connectionProperties.put("connection.environment", apiEnvironment.toCharArray());
		// Username and password are stored only when saveCredentials is set; connection.persist is
		// what later lets isTokenExpired log in again on its own.
		if (saveCredentials) {
			connectionProperties.put("connection.persist", "true".toCharArray());
			connectionProperties.put("connection.username", name.toCharArray());
			connectionProperties.put("connection.password", secret);
		}

		if (bypassSSL)
			connectionProperties.put("connection.bypassSSL", "true".toCharArray());

		if (type == LoginType.ASoC_Federated)
			connectionProperties.put("connection.federated", "true".toCharArray());

		// Short-circuit order matters: saveConnection runs only when a token was obtained, so a
		// failed login never overwrites the existing token file.
		if ((accessToken != null) && (apiEnvironment != null) && m_authProvider.saveConnection(connectionProperties)) {
			m_console.println(Messages.getMessage("login.success"));
			return true;
		} else {
			progress.setStatus(new Message(4, Messages.getMessage("login.error")));
			return false;
		}
	}
	
	/**
	 * Sign in to the cli using the given token and username. 
	 * <p>
	 * The connection uses the SCX server, and it will be a federated login if username is not null.
	 * @param token The access token. Must be valid for the SCX server.
	 * @param username The username associated with the token.
	 * @param secret The secret associated with the api key.
	 * @return boolean success or failure.
	 */
	public boolean saveToken(String token, String username, char[] secret) {
		// A null username gives a non-persisted ASoC connection with no stored credentials.
		// Otherwise the username and secret are stored and the connection is marked federated, so
		// a later reconnect uses the API key login.
		if (username == null) {
			return saveToken(token, WebServiceUtil.getSCXServer(), "SCX", false, null, null, false, LoginType.ASoC);
		} else {
			return saveToken(token, WebServiceUtil.getSCXServer(), "SCX", true, username, secret, false, LoginType.ASoC_Federated);
		}
	}

	private String externalLogin(String server, String name, char[] secret, LoginType type) throws IOException {
		String url = null;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("charset", "utf-8");

		Map<String, char[]> params = new HashMap<String, char[]>();
		// Each type posts to its own endpoint with its own field names; for example,
		// ASoC_Federated sends KeyId and KeySecret to /api/V2/Account/ApiKeyLogin. Any type other
		// than Bluemix or ASoC falls to the API key branch.
		if (type == LoginType.Bluemix) {
			params.put("Bindingid", name.toCharArray());
			params.put("Password", secret);
			url = server + "/api/V2/Account/BluemixLogin";
		} else if (type == LoginType.ASoC) {
			params.put("Username", name.toCharArray());
			params.put("Password", secret);
			url = server + "/api/V2/Account/IBMIdLogin";
		} else {
			params.put("KeyId", name.toCharArray());
			params.put("KeySecret", secret);
			url = server + "/api/V2/Account/ApiKeyLogin";
		}

		HttpResponse response = m_httpClient.postForm(url, headers, params);

		return extractToken(response,"Token");
	}

	private String internalLogin(String server, String name, char[] secret, boolean acceptSSL) throws IOException {
		// When acceptSSL is set, the credentials are registered and certificate checks are turned
		// off before posting; a GeneralSecurityException is only reported as status and the login
		// still goes ahead.
		if (acceptSSL) {
			try {
				ConnectionHelper.setCredentials(name, secret);
				ConnectionHelper.bypassSSL();
			} catch (GeneralSecurityException e) {
				progress.setStatus(new Message(e));
			}
		}

		String url = null;

		Map<String, char[]> params = new HashMap<String, char[]>();
		params.put("UseLocalLogin", "true".toCharArray());
		params.put("Username", name.toCharArray());
		params.put("Password", secret);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("charset", "utf-8");

		url = server + "/api/V2/Account/InternalDomainLogin";
		HttpResponse response = m_httpClient.postForm(url, headers, params);

		return extractToken(response, "Token");
	}

	@SuppressSecurityTrace
	private String extractToken(HttpResponse response, String tokenType) throws IOException{

		JSONArtifact json;
		String token = null;
		try {
			json = response.getResponseBodyAsJSON();
			// A token is taken only from a 200 reply whose body is a JSON object; any other status
			// yields null, which saveToken then treats as a failed login.
			if (response != null && response.getResponseCode() == 200) {
				JSONObject object = (JSONObject) json;
				token = object.getString(tokenType);
			}
		} catch (JSONException e) {
			// A malformed body is logged and gives a null token rather than an exception.
			CommonCLICore.getLogManager().log(new Message(e));
		}
		return token;
	}	
}
