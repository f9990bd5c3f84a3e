/*
 * Keeps the CLI's cloud connection in one encrypted file under the user's home directory and
 * answers questions about it. saveConnection writes each property as its key, the "_=_" delimiter
 * and its value, one per line. The whole text is encrypted with CryptoUtils.aesEncrypt and stored
 * Base64 encoded. Every getter decrypts and rescans the entire file on each call, so nothing is
 * cached in memory. isTokenExpired checks the stored token against the server and, for a persisted
 * connection, logs in again through LoginHandler, which rewrites the same file.
 */
package com.ibm.appscan.cli.cloud.auth.providers;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginHandler;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginType;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.ConnectionHelper;
import com.ibm.appscan.common.utils.CryptoUtils;
import com.ibm.appscan.common.utils.StringUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.bind.DatatypeConverter;

/**
 * A class that provides the means to persist the cloud credentials. 
 */
public class AuthenticationProvider implements SaaSConstants {

	/**
	 * Created lazily by getInstance and shared by LoginHandler, LogoutHandler and reconnect.
	 */
	private static AuthenticationProvider m_instance;

	private IProgress m_progress = new ProgressAdapter();

	/**
	 * Gives ~/.appscan/cli.token; these static paths are fixed when the class loads, so changing
	 * user.home later has no effect.
	 */
	private static String m_homeDirectory = System.getProperty("user.home");
	private static String m_appscanDirectory = m_homeDirectory + File.separator + ".appscan";
	private static String m_tokenLocation = m_appscanDirectory + File.separator + "cli.token";

	/**
	 * Separates key from value within one line, e.g. connection.environment_=_SCX.
	 */
	private static final String DELIMITER = "_=_";
	private static final String NEW_LINE = "\n";
	private static final String LINE_RETURN = "\r";
	
    /**
     * System property that, when set, makes the next isTokenExpired call treat the token as
     * expired without asking the server.
     */
    private static final String PROP_EXPIRE = "EXPIRE";

	public static AuthenticationProvider getInstance() {
		if (m_instance == null) {
			m_instance = new AuthenticationProvider();
		}
		return m_instance;
	}
	
	/**
	 * Sends a REST request and returns the expiry state of the current OAuth token.
	 * A persisted connection is logged in again if the token has expired.
	 * @return boolean  TRUE if expired. FALSE if not.
	 * @throws IOException if the request fails.
	 */
	public boolean isTokenExpired() throws IOException{
		
		// A missing or undecryptable file, or no token, counts as expired with no network request
		// and no reconnect attempt.
		if(getTokenFile() == null || getToken() == null) return true;

		// BypassSSL as needed
		if (isBypassedSSL()) {
			// The stored bypass flag is applied before the check request; a failure is only
			// reported, and the request is still sent.
			try {
				ConnectionHelper.bypassSSL();
			} 
			catch (GeneralSecurityException e) {
				m_progress.setStatus(new Message(e));
			}
		}
		
		boolean isExpired = true;	// assume token is expired until proven otherwise...
		
		// A set EXPIRE system property makes the token count as expired once
        if (System.getProperty(PROP_EXPIRE) != null) {
            // Clearing the property limits the forced expiry to one call; later calls check the
            // server again.
            System.clearProperty(PROP_EXPIRE);
			
		} else {

			// GET /api/V2/Scans just to check the token validity
			String request_url = getServer() + "/api/V2/Scans";
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + getToken().trim());
			headers.put("Accept", "application/json");
			headers.put("charset", "utf-8");
			
			HttpClient httpClient = new HttpClient();
			HttpResponse httpResponse = httpClient.get(request_url, headers, null);
			// Any status other than 200 counts as expired, e.g. a 401 for a stale token.
			isExpired = (httpResponse.getResponseCode() != 200);
		}
		
		boolean shouldPersist = isPersistedConnection();
		// Only connections saved with credentials are renewed; the result becomes the inverse of
		// reconnect, so a successful renewal reports not expired.
		if (isExpired && shouldPersist) {
			try {
				isExpired = !reconnect();
			} catch (GeneralSecurityException e1) {
				m_progress.setStatus(new Message(4, Messages.getMessage("login.error")));
			}
		}

		return isExpired;
	}
	

	/*******************************************/ 
	/** Cached command line login credentials **/
	/*****************************************/

	/**
	 * Writes the token file, creating the .appscan directory if needed.
	 * @param connectionProperties A mapping of the supported connection properties. 
	 * @return boolean success or failure.
	 */
	public boolean saveConnection(Map<String,char[]> connectionProperties) {
		File appscanDirectoryFile = new File(m_appscanDirectory);
		// A failed mkdir is only reported; createTokenFile still runs, fails on the missing
		// directory and returns false.
		if (!appscanDirectoryFile.exists()) {
			boolean success = (new File(m_appscanDirectory)).mkdir();
			
			if(!success) {
				m_progress.setStatus(new Message(4,Messages.getMessage("login.token.create.err")));
			}
		}
        
		return createTokenFile(connectionProperties);
	}

	/**
	 * Deletes the token file.
	 * @return boolean True if the file does not exist, or if it was deleted successfully.
	 */
	public boolean deleteConnection() {
		File keyFile = new File(m_tokenLocation);

		// A missing file counts as already deleted.
		return keyFile.exists()? keyFile.delete() : true;
	}

	/**
	 * Writes the properties, one "key_=_value" per line, encrypted to the token file.
	 * @param properties The connection properties.
	 * @return true if the file was written.
	 */
	@SuppressSecurityTrace
	private boolean createTokenFile(Map<String,char[]> properties) {
		Writer writer;
		File keyFile = new File(m_tokenLocation);
		try {
			StringBuilder builder = new StringBuilder();
			// Every value must be non-null, since its characters are copied one by one.
			Iterator<Entry<String,char[]>> iterator = properties.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, char[]> property = iterator.next();

				builder.append(property.getKey());
				builder.append(DELIMITER);

				for (char c : property.getValue())
					builder.append(c);
				// Each entry ends with \r\n; BufferedReader.readLine treats that pair as a single
				// line ending, so reading sees no trailing \r.
				builder.append(LINE_RETURN);
				builder.append(NEW_LINE);
			}
			
			// encryptContent wraps this char array and zeroes it after encrypting; the FileWriter
			// is opened with append false, so the old contents are replaced.
			String encrypted = encryptContent(StringUtil.getCharsFromStringBuilder(builder));

			// Save encrypted OAuth token to file
			writer = new FileWriter(keyFile, false);
			writer.write(encrypted);		
			writer.close();
			return true;
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}

		return false;
	}

	/***********************/
	/* Reading the contents*/
	/*********************/

	@SuppressSecurityTrace
	private File getTokenFile() {
		File tokenFile = new File(m_tokenLocation);
		// Returns null for a missing file and also when readTokenFile throws, so a corrupt or
		// undecryptable file behaves like no file. The contents are decrypted here only as a check
		// and are read again by callers.
		if (!tokenFile.exists()) {
			return null;
		}
		try {
			readTokenFile(tokenFile);
			return tokenFile;
		} catch (Exception ex) {
			return null;
		}
	}

	private String readTokenFile(File tokenFile) throws IOException, GeneralSecurityException {
		if (tokenFile == null) {
			// Lets callers pass getTokenFile's null straight through, so a missing or bad file
			// surfaces as the login.token.expired message.
			throw new GeneralSecurityException(Messages.getMessage("login.token.expired"));
		}
		String decryptedOutput = null;
		
		// Read encrypted content from file
		FileInputStream fin = new FileInputStream(tokenFile);
		// The whole file is read into one buffer before decoding.
		byte[] buffer = new byte[(int) tokenFile.length()];
		new DataInputStream(fin).readFully(buffer);
		fin.close();
		try {
			// Decrypt
			decryptedOutput = decryptContent(new String(buffer, "utf-8"));
		} catch (GeneralSecurityException ex) {
			// Any decryption failure is reported with the same expired-token message as a missing
			// file.
			throw new GeneralSecurityException(Messages.getMessage("login.token.expired"));
		}

		return decryptedOutput;
	}

	@SuppressSecurityTrace
	private String getProperty(String propertyKey) throws IOException, GeneralSecurityException {
		return new String(getPropertyCharacters(propertyKey));
	}
	
	@SuppressSecurityTrace
	private char[] getPropertyCharacters(String propertyKey) throws IOException, GeneralSecurityException {
		BufferedReader br = null;
		StringBuilder value = new StringBuilder();
		StringReader sr = null;
		String content = this.readTokenFile(getTokenFile());
		if (content == null) {
			return null;
		}

		sr = new StringReader(content);
		br = new BufferedReader(sr);
		String line;
		// Stops scanning after the first line whose key matches, compared ignoring case, so the
		// first match wins.
		while ((line = br.readLine()) != null && value.length() == 0) {
			// readLine has already stripped the line ending, so this split leaves each line whole.
			String[] properties = line.split(NEW_LINE);
			for (String property : properties) {
				String[] propertyPair = property.split(DELIMITER);
				if (propertyPair[0].equalsIgnoreCase(propertyKey)) {
					value.append(propertyPair[1]);
				}
			}
		}
		if (br != null) {
			br.close();
		}

		return StringUtil.getCharsFromStringBuilder(value);
	}
	
	/**
	 * Returns the server that was used with the last successful login.
	 * @return String.
	 */
	public String getServer(){
		String server = null;
		try {
			// A read or decrypt failure is reported as status and leaves null as the result.
			server = getProperty("connection.server");
			if(server != null)
				return server;
			else{
				String apiEnv = getApiEnvironment();
				if(!apiEnv.equals("https://appscan.bluemix.net")){
					return "https://integration-server.example";
				}
				else{
					return "https://appscan.bluemix.net";
				}
			}
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		return server;
	}
	
	/**
	 * Returns the last recorded OAuth token.
	 * @return String
	 */
	public String getToken(){
		String token = null;
		try {
			token = getProperty("connection.token");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		return token;
	}

	/**
	 * Returns the last connected environment.
	 * If no value exists, then default environment is Bluemix.
	 * @return String.
	 */
	public String getApiEnvironment(){
		String apiEnvironment = null;
		try {
			apiEnvironment = getProperty("connection.environment");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		
		// An absent value defaults to "BlueMix", which reconnect reads as a Bluemix login.
		if(apiEnvironment != null)
			return apiEnvironment;
		return "BlueMix";
	}

	/**
	 * Does the user need to bypass the certificate's check.
	 * @return true if the certificate's check is needed to be bypassed
	 */
	public boolean isBypassedSSL(){
		String sslBypass = null;
		try {
			sslBypass = getProperty("connection.bypassSSL");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		// Boolean.parseBoolean accepts only "true", ignoring case; any other text, or a failed
		// read, gives false.
		return (sslBypass != null)? Boolean.parseBoolean(sslBypass) : false;
	}
	
	/**
	 * Determine if the connection is persisted.
	 * @return true if save credential is true; Otherwise, false.
	 */
	public boolean isPersistedConnection(){
		String persist = null;
		try {
			persist = getProperty("connection.persist");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		// This flag decides whether isTokenExpired may log in again with the stored credentials.
		return (persist != null)? Boolean.parseBoolean(persist) : false;
	}
	/*********************************** Helpers **********************************************/

	/**
	 * Encrypt
	 * @param content Characters to be encrypted
	 * @return String Encrypted then Base64 encoded
	 * @throws IOException 
	 */
	private String encryptContent(char[] content) throws IOException, GeneralSecurityException {
		CharBuffer charBuffer = CharBuffer.wrap(content);
		// The encoder's backing array can be longer than the encoded data, so only the bytes from
		// position to limit are copied.
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		byte[] contentBytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());

		byte[] encryptedData = CryptoUtils.aesEncrypt(contentBytes);
		String ret = DatatypeConverter.printBase64Binary(encryptedData);

		// Clear the plaintext buffers
		Arrays.fill(charBuffer.array(), '\0');
		Arrays.fill(byteBuffer.array(), (byte) 0);

		return ret;
	}

	/**
	 * Decrypt
	 * @param content String to be decrypted
	 * @return String Base64 decoded then decrypted
	 * @throws IOException 
	 */
	private String decryptContent(String content) throws IOException, GeneralSecurityException {
		byte[] contentBytes = DatatypeConverter.parseBase64Binary(content);
		byte[] decryptedData = CryptoUtils.aesDecrypt(contentBytes);

		// Reverses encryptContent: Base64 text to bytes, decrypt, then decode as UTF-8.
		return new String(decryptedData, "utf-8");
	}

	public Map<String, String> getAuthorizationHeader(){		
		Map<String,String> headers = new HashMap<String,String>();
		// getToken is called twice, so the file is decrypted twice; with no token the header is
		// "Bearer " with nothing after it.
		headers.put("Authorization", "Bearer " + ((getToken() != null)? getToken().trim() : ""));
		headers.put("Connection", "Keep-Alive");
		return headers;
	}

	/**
	 * Logs in again with the saved credentials.
	 * @return true if the login succeeded.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	private boolean reconnect() throws IOException, GeneralSecurityException {
		boolean success = false;
		// Overrides server selection so the renewed login goes to the server recorded in the file
		// rather than the default for its type.
		LoginHandler handler = new LoginHandler(){
			@Override
			protected String getServer(boolean connectToBluemix) {
				return AuthenticationProvider.this.getServer();
			}
		};
		String username = getProperty("connection.username");
		char[] password = getPropertyCharacters("connection.password");

		// Needs a stored username and password, which exist only for connections saved with
		// credentials.
		if(username != null && !username.isEmpty() && password != null && password.length > 0){
			boolean acceptSSL = Boolean.parseBoolean(getProperty("connection.bypassSSL"));
			// The type follows the stored environment and flags; for example, environment "SCX"
			// with connection.federated "true" gives ASoC_Federated and an API key login.
			boolean connectToBlueMix = getApiEnvironment().equals("BlueMix");
			
			LoginType type;
			if (connectToBlueMix) 
				type = LoginType.Bluemix;
			else {
				boolean isFederated = Boolean.parseBoolean(getProperty("connection.federated"));
				if (isFederated)
					type = LoginType.ASoC_Federated;
				else
					type = LoginType.ASoC;
			}
			// login wipes the password array afterwards. On success it rewrites the token file
			// with saveCredentials true, so the connection stays persisted.
			success = handler.login(username, password, acceptSSL, true, type);
		}else {
			m_progress.setStatus(new Message(4, Messages.getMessage("login.error")));
		}
		return success;
	}
}
