/*
 * Fetches the details of one analysis job and prints them to the console. info normalizes the id
 * and picks a route. The V2 route (doInfo) gets the details through the inherited getScanDetails.
 * The V1 route (doV1Info) sends its own authorized GET to StaticAnalyzer/Scan/{id}. In plain
 * output each top-level key is printed on its own line as key=value, and a JSON null prints as an
 * empty value. Only the V2 route honours jsonOutput; there the body is printed unchanged as one
 * JSON string. A body with a "Message" key is treated as an error and reported through a progress
 * adapter.
 */
package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * InfoHandler class
 *
 */
public class InfoHandler extends SAHandler {

	/**
	 * Only the V1 route reports through this adapter; doInfo installs and uses the inherited one.
	 */
	private IProgress m_progress = new ProgressAdapter();
	/**
	 * Set by doV1Info just before building the request URL.
	 */
	private String m_server = null;
	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();
	
	public void info(String scanId, boolean jsonOutput) throws AppScanException
	{
		
		// An AppScanException from normalizing the id reaches the caller, where InfoCommand logs
		// and prints it.
		scanId = StringUtil.getCleanUuid(scanId);
		
		if (shouldUseV2APIs())
		{
			// Get job info using V2 APIs
			doInfo(scanId, jsonOutput);
		}
		else
		{
			// Get job info using V1 APIs
			doV1Info(scanId, jsonOutput);
		}
	}

	/**
	 * jsonOutput is not read in this method, so V1 output is always key=value lines.
	 */
	private void doV1Info(String jobID, boolean jsonOutput) {
		try {
			// check if the token has expired.
			if (m_authProvider.isTokenExpired()) {
				// An expired token ends the call without printing anything here.
				return;
			}

			String apiEnvironment = m_authProvider.getApiEnvironment();

			// Construct the URL
			m_server = m_authProvider.getServer();
			String request_url = m_server + String.format("/api/%s/StaticAnalyzer/Scan", apiEnvironment) + "/" + jobID;

			// Set the request headers
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim());
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("charset", "utf-8");

			// Run a GET request on the given URL
			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(request_url, headers, null);

			// process the response content
			JSONObject object = (JSONObject) response.getResponseBodyAsJSON();

			// A "Message" key means the server reported an error instead of job details.
			if (object.keySet().contains("Message")) {
				
				// Status 400 is shown as an invalid job id; any other status shows the server's
				// message.
				if (response.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
					// Bad job Id
					m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));					
				} else {
					m_progress.setStatus(new Message(Message.ERROR, object.getString("Message")));
				}
			} else {
				IConsole console = CommonCLICore.getIOConsole();
				JSONArray keys = object.names();
				// Each top-level key is printed once; nested objects are printed as their string
				// form.
				for (int i = 0; i < keys.size(); i++) {
					String value = "";
					// JSON null is printed as empty; {"Name":"x","Desc":null} gives "Name=x" and
					// "Desc=".
					if (object.get(keys.getString(i)) != JSON.NULL) {
						value = object.getString(keys.getString(i));
					}

					String message = keys.getString(i) + "=" + value;
					console.println(message);
				}

			}

		} catch (JSONException e) {
			// Parse and transport failures are both reported as the exception itself, with no
			// generic message added.
			m_progress.setStatus(new Message(e));
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		}

	}

	private void doInfo(String jobID, boolean jsonOutput) {

		// A new adapter replaces the inherited one on each call, so getScanDetails reports through
		// it.
		setProgressAdapter(new ProgressAdapter());

		try {

			if (isTokenExpired()) {
				return;
			}

			JSONObject content = getScanDetails(jobID);

			// With jsonOutput the body is printed as returned; a failed request has been reported
			// by getScanDetails and prints nothing here.
			if (jsonOutput) {
				// In JSON mode even a body carrying "Message" is printed as it is, not reported as
				// an error.
				if (content != null)
					CommonCLICore.getIOConsole().println(content.toString());
			} else if (content != null) {
				// Plain mode treats a "Message" key as an error and prints no fields.
				if (content.keySet().contains("Message")) {
					Message errorMessage = new Message(Message.ERROR, content.getString("Message"));
					getProgressAdapter().setStatus(errorMessage);
				} else {
					JSONArray keys = content.names();
					for (int i = 0; i < keys.size(); i++) {
						String value = "";
						// As on the V1 route, a JSON null is printed as an empty value.
						if (content.get(keys.getString(i)) != JSON.NULL) {
							value = content.getString(keys.getString(i));
						}

						String message = keys.getString(i) + "=" + value;
						CommonCLICore.getIOConsole().println(message);
					}
				}
			}

		} catch (JSONException e) {
			// Exceptions are reported through the inherited adapter, and info does not rethrow
			// them.
			getProgressAdapter().setStatus(new Message(e));
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(e));
		}

	}

}
