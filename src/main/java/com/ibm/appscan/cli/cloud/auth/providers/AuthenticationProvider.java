/*
 * Stores a login session as one encrypted file under the user's home directory and answers
 * questions about it: token, server, key ID, environment and flags are each read back by
 * decrypting the whole file and scanning for one key. isTokenExpired ties these together. It
 * checks the saved token with a tenant-info request and, when the session was saved as persistent,
 * logs in again with the saved username and password. Callers share the instance from getInstance.
 * Read errors go to the progress listener and come back as null or default values rather than
 * exceptions.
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
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

/**
 * AuthenticationProvider is a singleton that acts as a proxy to check for the access token
 * @see com.ibm.appscan.common.SaaSConstants
 */
public class AuthenticationProvider implements SaaSConstants
{
	
	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static AuthenticationProvider m_instance = null;
	/**
	 * Receives status messages for the errors that the getters catch and swallow.
	 */
	private IProgress m_progress = new ProgressAdapter();
	
	private static String m_homeDirectory = System.getProperty("user.home");
	private static String m_appscanDirectory = m_homeDirectory + File.separator + ".appscan";
	/**
	 * With a home directory of /home/u on a Unix separator this is /home/u/.appscan/cli.token.
	 */
	private static String m_tokenLocation = m_appscanDirectory + File.separator + "cli.token";
	
	/**
	 * Separates key from value inside each stored record.
	 */
	private static final String DELIMITER = "_=_";
	private static final String NEW_LINE = "\n";
	/**
	 * Each record ends with "\r\n"; BufferedReader.readLine strips the pair when reading back.
	 */
	private static final String LINE_RETURN = "\r";
	/**
	 * System property that, when set, makes the next expiry check report expired without
	 * contacting the server.
	 */
	private static final String PROP_EXPIRE = "EXPIRE";
	
	/**
	 * Returns the instance
	 * @return
	 */
	public static AuthenticationProvider getInstance()
	{		
		if(m_instance == null)
		{
			m_instance = new AuthenticationProvider();
		}
		return m_instance;
	}
	
	/**
	 * Returns true when no readable token exists, the server rejects it or expiry is forced; a
	 * successful refresh login can turn the result back to false.
	 */
	public boolean isTokenExpired() throws IOException
	{
		//No file, must not exist so expired
		if(getTokenFile() == null || getToken() == null)
		{
			return true;
		}
		
		//Bypass SSL if set
		if(isBypassedSSL()) {
			try {
				// Applied before the request so the saved bypass setting covers it; a failure is
				// only reported and the check goes on.
				ConnectionHelper.bypassSSL();
			} catch (GeneralSecurityException e) {
				m_progress.setStatus(new Message(e));
			}
		}
		
		//Make service call to check server
		boolean isExpired = true;
		// The property is one-shot: clearing it means only this one check is forced.
		if(SystemUtil.isPropertySet(PROP_EXPIRE)) {
			//Clear property
			System.clearProperty(PROP_EXPIRE);
		} else {
			//Check the server using saved token
			String request_url = getServer() + "/api/v4/Account/TenantInfo";
			Map<String, String> headers = new HashMap<String, String>();
			//header will have Authorization, Accept and charset
			headers.put("Authorization", "Bearer " + getToken().trim());
			headers.put("Accept", "application/json");
			headers.put("charset", "utf-8");

			//Make service call
			HttpClient httpClient = new HttpClient();
			// Any response code other than 200, for example 401 for a rejected token, counts as
			// expired.
			HttpResponse httpResponse = httpClient.get(request_url, headers, null);
			//If the response is 200 good, it was successful. Token valid.
			isExpired = (httpResponse.getResponseCode() != 200) ? true : false;
		}
		
		//Should we attempt to refresh the token
		boolean shouldPersist = isPersistedConnection();
		// A refresh is tried only when the persist flag was saved as true; a
		// GeneralSecurityException during it leaves the result expired.
		if(isExpired && shouldPersist) {
			try {
				//Token is valid again only if the refresh succeeds
				isExpired = !reconnect();
			} catch (GeneralSecurityException e) {
				m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.error", getServer())));
			}
		}
		
		return isExpired;
	}
	
	/**
	 * Save the given token details. This persist the token.
	 * @param connectionProperties
	 * @return
	 */
	public boolean saveConnection(Map<String, char[]> connectionProperties) {
		//Create directory if not exists
		File appscanDirectoryFile = new File(m_appscanDirectory);
		if(!appscanDirectoryFile.exists()) {
			// If the directory cannot be made the write is still attempted, and createTokenFile
			// reports the resulting IOException and returns false.
			boolean success = (new File(m_appscanDirectory)).mkdir();
			if(!success) {
				m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.token.create.err")));
			}
		}
		
		return createTokenFile(connectionProperties);
	}
	
	public boolean deleteConnection() {
		 File keyFile = new File(m_tokenLocation);
		 // An absent file counts as already deleted, so the result is true.
		 return keyFile.exists() ? keyFile.delete() : true;
	}
	
	
	@SuppressSecurityTrace
	private boolean createTokenFile(Map<String, char[]> properties) {
		File keyFile = new File(m_tokenLocation);
		FileWriter writer;
		try {
			StringBuilder builder = new StringBuilder();	
			// Each entry becomes one record, e.g. key connection.persist with value "true" gives
			// "connection.persist_=_true\r\n"; record order follows the map's iteration order.
			for(Map.Entry<String, char[]> property : properties.entrySet()) {
				builder.append(property.getKey());
				builder.append(DELIMITER);
				for (char c : property.getValue())
					builder.append(c);
				builder.append(LINE_RETURN);
				builder.append(NEW_LINE);
			}
			
			// All records are encrypted together, so the file holds a single Base64 string.
			String encrypted = encryptContent(StringUtil.getCharsFromStringBuilder(builder));
			
			// Opened without append, so each save replaces every earlier property; keys missing
			// from the map are gone afterwards.
			writer = new FileWriter(keyFile,false);
			writer.write(encrypted);
			writer.close();
			return true;
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		// Reached after either kind of failure, which has already been reported.
		return false;
	}
	
	
	
	//Get the token file if it exists
	@SuppressSecurityTrace
	private File getTokenFile() {
		File tokenFile = new File(m_tokenLocation);
		if(!tokenFile.exists()) {
			return null;
		} else {
			//Try to actually read it
			try{
				// Reading fully proves the file decrypts; any failure returns null, the same as an
				// absent file.
				readTokenFile(tokenFile);
				return tokenFile;
			}catch(Exception e){
				return null;
			}
		}
	}
	
	private String readTokenFile(File tokenFile) throws IOException, GeneralSecurityException {
		if (tokenFile == null) {
			// A missing or unreadable file is reported as an expired token.
			throw new GeneralSecurityException(Messages.getMessage("login.token.expired"));
		}
		String decryptedOutput = null;
		FileInputStream fin = new FileInputStream(tokenFile);
		// Sized to the file length so readFully fills the buffer with the whole Base64 text.
		byte fileContent[] = new byte[(int)tokenFile.length()];
		DataInputStream dis = new DataInputStream(fin);
		dis.readFully(fileContent);
		fin.close();
		try{
			decryptedOutput = decryptContent(new String(fileContent,"utf-8"));
			return decryptedOutput;
		}catch(GeneralSecurityException e){
			// Any decryption failure is rethrown with the expired-token message, so a corrupt file
			// looks like an expired session.
			throw new GeneralSecurityException(Messages.getMessage("login.token.expired"));
		}
	}
	
	
	@SuppressSecurityTrace
	private String getProperty(String propertyKey) throws IOException, GeneralSecurityException {
		char[] value = getPropertyCharacters(propertyKey);
		// A property that is not saved reads as null, so that the callers' defaults apply.
		return (value == null || value.length == 0) ? null : new String(value);
	}
	
	@SuppressSecurityTrace
	private char[] getPropertyCharacters(String propertyKey) throws IOException, GeneralSecurityException {
		BufferedReader br = null;
		StringBuilder str = new StringBuilder();
		StringReader sr = null;
		
		// Every lookup reads and decrypts the file again; getTokenFile has already decrypted it
		// once to validate, so saved changes are seen at once.
		String content = readTokenFile(getTokenFile());
		if(content == null)
		{
			return null;
		}
		
		sr = new StringReader(content);
		br = new BufferedReader(sr);
		
		String line;
		// Stops after the first line that yields a value, so the first matching record wins.
		while((line=br.readLine())!=null && str.length()==0){
			
			String[] properties = line.split(NEW_LINE);
			for (String property : properties)
			{
				String[] propertyPair = property.split(DELIMITER);

				// Keys match ignoring case; a record with nothing after the delimiter splits to
				// one element and is skipped, leaving the result empty.
				if(propertyPair[0].equalsIgnoreCase(propertyKey) && propertyPair.length > 1){
					//Found match, save property value
					str.append(propertyPair[1]);
				}
			}
		}
		
		if(br!=null)
			br.close();
		
		return StringUtil.getCharsFromStringBuilder(str);
	}
	
	/**
	 * Get the server for the connection
	 * @return
	 */
	public String getServer()
	{
		String server = null;
		try {
			server = getProperty("connection.server");
			//Might be null if user not saved server, try username
			if(server == null)
			{
				// Without a saved server, the server is derived from the saved username.
				server = WebServiceUtil.getServer(getProperty("connection.username"));
			}
		} catch (IOException | GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
			//Okay, try default server
			server = WebServiceUtil.getServer();
		}
		return server;
	}
	
	/**
	 * Get the KeyID for the connection
	 * @return
	 */
	public String getKeyID()
	{
		String keyId = null;
		try {
			keyId =  getProperty("connection.username");
		} catch (IOException | GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		return keyId;
	}
	
	/**
	 * Gets the access token
	 * @return
	 */
	public String getToken()
	{
		String token = null;
		try {
			token =  getProperty("connection.token");
		} catch (IOException | GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		return token;
	}
	
	/**
	 * Returns API environment that tenant is on
	 */
	public String getApiEnvironment()
	{
		String apiEnvironment = null;
		try {
			apiEnvironment = getProperty("connection.environment");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		//Default to blue mix
		if(apiEnvironment != null)
		{
			return apiEnvironment;
		}
		else
		{
			// Used when the environment was never saved or the file could not be read.
			return "BlueMix";
		}
	}
	
	/**
	 * Returns whether or not to bypass the SSL if necessary
	 * @return
	 */
	public boolean isBypassedSSL()
	{
		String sslBypass = null;
		try {
			sslBypass = getProperty("connection.bypassSSL");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		
		//Default to false if not saved
		return (sslBypass != null)? Boolean.parseBoolean(sslBypass) : Boolean.FALSE;
	}
	
	/**
	 * Returns whether a persisted connection was established
	 * @return
	 */
	public boolean isPersistedConnection()
	{
		String persist = null;
		try {
			persist = getProperty("connection.persist");
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (GeneralSecurityException e) {
			m_progress.setStatus(new Message(e));
		}
		//Default to false if not saved
		return (persist != null)? Boolean.parseBoolean(persist) : Boolean.FALSE;
	}
	
	private String encryptContent(char[] content) throws IOException, GeneralSecurityException{
		CharBuffer charBuffer = CharBuffer.wrap(content);
		// Encoding may leave the backing array longer than the data, so only position to limit is
		// copied.
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		
		byte[] contentBytes = Arrays.copyOfRange(byteBuffer.array(),
			    byteBuffer.position(), byteBuffer.limit());
		byte[] encryptedData = CryptoUtils.aesEncrypt(contentBytes);
		String ret = DatatypeConverter.printBase64Binary(encryptedData);
		
		// CharBuffer.wrap shares the caller's array, so this also clears the caller's character
		// content.
		Arrays.fill(charBuffer.array(), '\0');
		Arrays.fill(byteBuffer.array(), (byte)0);
		
		return ret;
	}
	
	private String decryptContent(String content) throws IOException, GeneralSecurityException{
		// Reverses encryptContent: Base64 decode, AES decrypt, then UTF-8 decode.
		byte[] contentBytes = DatatypeConverter.parseBase64Binary(content);
		byte[] decryptedData = CryptoUtils.aesDecrypt(contentBytes);	
		return new String(decryptedData,"utf-8");
	}

	public Map<String, String> getAuthorizationHeader() {
		Map<String,String> headers = new HashMap<String,String>();
		// Without a saved token the header is "Bearer " with an empty value rather than a null
		// header.
		headers.put("Authorization", "Bearer " + (getToken() != null ? getToken().trim() : ""));
		headers.put("Connection", "Keep-Alive");
		return headers;
	}
	
	public boolean reconnect() throws IOException, GeneralSecurityException {
		boolean success = false;
		// The handler's server lookup ignores its key and always uses this provider's saved
		// server.
		LoginHandler handler = new LoginHandler(){
			@Override
			protected String getServer(String key) {
				return AuthenticationProvider.this.getServer();
			}
		};
		String username = getProperty("connection.username");
		// Read as characters so the password is never built into a String here.
		char[] password = getPropertyCharacters("connection.password");
		String server = getServer();
		//Check info before attempting login
		if(username != null && !username.isEmpty() &&
			(password != null && password.length > 0))
		{
			// parseBoolean(null) is false, so absent flags mean no SSL bypass and a non-federated
			// login.
			boolean acceptSSL = Boolean.parseBoolean(getProperty("connection.bypassSSL"));
			LoginType type;
			if(Boolean.parseBoolean(getProperty("connection.federated")))
			{
				type = LoginType.ASoC_Federated;
			}
			else
			{
				type = LoginType.ASoC;
			}
			
			success = handler.login(username, password, acceptSSL, true, type, null, server);
			
		}else {
			// Missing username or password is reported, and the method returns false without
			// attempting a login.
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.error", server)));
		}
		
		return success;
	}
}
