/*
 * Fetches the server's RSA public key over HTTP and stores it as rsa.pub in the config directory,
 * in the two-line base64 layout that CryptoUtils.readPublicKey parses. The server answers with
 * JSON whose PublicKey field holds XML with Modulus and Exponent elements, or with a Message field
 * describing an error. getPublicKey tries to refresh the file on every call and falls back to a
 * previously saved file when the refresh fails.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Helper methods
 *
 */
public class KeyUtil
{
	/** XML Element for PublicKey field */
	private static final String PUBLIC_KEY = "PublicKey";
	
	/** XML Element for message field */
	private static final String MESSAGE = "Message";
	
	/** XML Element for modulus field */
	private static final String E_MODULUS = "Modulus";
	
	/** XML Element for exponent field */
	private static final String E_EXPONENT = "Exponent";
	
	/**
	 * Updates the public key file from the server.
	 * @return true if successful
	 */
	public static boolean updatePublicKey() {
		boolean success = false;
		try {
			if(SystemUtil.isDevelopment())
			{
				ConnectionHelper.bypassSSL(); //bypass SSL on development system.
			}
			String url = WebServiceUtil.getServer() + String.format("/api/%s/StaticAnalyzer/PublicKey", WebServiceUtil.getApiEnv());
			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(url, null, null);
			if (response.isSuccess()) {
				JSONObject jsonObject = (JSONObject) response.getResponseBodyAsJSON();
				// A Message key means the server reported an error; it is logged, success stays
				// false and any older rsa.pub is kept.
				if(jsonObject.keySet().contains(KeyUtil.MESSAGE))
				{
					CommonCore.getLogManager().log(new Message(Message.ERROR, jsonObject.getString(KeyUtil.MESSAGE)));
				} else {
					Document doc = XMLUtil.parse(jsonObject.getString(PUBLIC_KEY));
					// Only the first Modulus and Exponent elements are used. A missing element
					// makes item(0) null, and the resulting exception lands in the catch below.
					String modString = doc.getElementsByTagName(E_MODULUS).item(0).getTextContent();
					String expString = doc.getElementsByTagName(E_EXPONENT).item(0).getTextContent();
					// The base64 text is written as received; decoding happens later in
					// readPublicKey.
					saveKeyToFile(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub",modString, expString);
					success = true;
				}
			}
		} catch (Exception e) {
			// Any failure, whether network, JSON or XML, is reduced to a warning and a false
			// result; the exception itself is not logged.
			CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.server.publickey.update")));
		}
		
		return success;
	}
	
	/**
	 * Returns a public key object, updating the underlying public key file if necessary.
	 * 
	 * @return a public key object from the public key file if it exists, null otherwise
	 * @throws IOException 
	 * @throws GeneralSecurityException 
	 */
	public static Key getPublicKey() throws IOException, GeneralSecurityException {
		// Because of short-circuiting, the file check runs only when the update fails, so a
		// leftover file from an earlier run is used. With neither, the method returns null rather
		// than throwing.
		if (!(updatePublicKey() || (new File(CommonCore.getDirectoryLocator().getConfig() + CryptoUtils.RSA_PUB_FILENAME).exists()))) {
			CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.publickey.unavailable")));
			return null;
		}
		return CryptoUtils.readPublicKey(CommonCore.getDirectoryLocator().getConfig() + CryptoUtils.RSA_PUB_FILENAME);
	}

	/**
	 * Saves a public key file from the modulus and exponent got from the server
	 * The file will have modulus and exponent on separate lines respectively
	 * @param path The stored mod and exp file path.
	 * @param mod The modulus part of ASE key, in base 64 format
	 * @param exp The exponent part of ASE key, in base 64 format
	 * @throws IOException 
	 */
	@SuppressSecurityTrace
	public static void saveKeyToFile(String path, String mod, String exp) throws IOException
	{
		// FileWriter replaces any existing file, and newLine writes the platform separator, which
		// readLine accepts either way.
		BufferedWriter bf = new BufferedWriter(new FileWriter(path));
		try {
			bf.write(mod);
			bf.newLine();
			bf.write(exp);
			bf.newLine();
		} finally {
				bf.close(); 
		}
	}
}
