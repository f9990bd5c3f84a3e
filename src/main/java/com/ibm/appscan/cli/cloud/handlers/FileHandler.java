/*
 * Uploads a single local file to the server and returns the identifier the server assigns to it.
 * uploadFile posts the file as a multipart request to the V2 FileUpload endpoint, using the server
 * address and authorization header from its own AuthenticationProvider. It then reads the JSON
 * reply. A reply with a "Message" key is reported as an error through the progress adapter and
 * yields null; otherwise the "FileId" value is returned. Callers can redirect error reporting with
 * setProgressAdapter before uploading.
 */
package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpPart;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * File handler class.  
 *
 */
public class FileHandler implements SaaSConstants{
	/**
	 * Auth provider
	 */
	private AuthenticationProvider m_authProvider = new AuthenticationProvider();
	
	/**
	 * The HTTP client to use for API calls
	 */
	private HttpClient m_httpClient = new HttpClient();
	
	/**
	 * The progress adapter
	 */
	private IProgress m_progress = new ProgressAdapter();
	
	/**
	 * This replaces the adapter that uploadFile reports errors to, so call it before uploading.
	 */
	public void setProgressAdapter(IProgress progress) {
		m_progress = progress;
	}
	/**
	 * Uploads a file to the server
	 * @param file File to upload
	 * @return fileId
	 * @throws IOException
	 * @throws JSONException
	 */
	public String uploadFile(File file) throws IOException, JSONException {
		// The V2 endpoint is always used; this class has no V1 route.
		String fileUploadAPI = m_authProvider.getServer() + "/api/V2/FileUpload";
		List<HttpPart> parts = new ArrayList<HttpPart>();
		// The file is sent as a single part named "fileToUpload".
		parts.add(new HttpPart ("fileToUpload",file, "multipart/form-data"));
		
		HttpResponse response = m_httpClient.postMultipart(fileUploadAPI, m_authProvider.getAuthorizationHeader(), parts);
		// The reply is expected to be a JSON object; the cast fails on any other JSON shape.
		JSONObject object =(JSONObject) response.getResponseBodyAsJSON();
		// A "Message" key signals a server error, so the caller gets null rather than an id and
		// must check for it.
		if(object.has("Message")) {
			m_progress.setStatus(new Message(Message.ERROR,object.getString("Message")));
			return null;
		}
		// getString throws JSONException when "FileId" is absent, and that exception reaches the
		// caller.
		return object.getString("FileId");
		 
	}
}
