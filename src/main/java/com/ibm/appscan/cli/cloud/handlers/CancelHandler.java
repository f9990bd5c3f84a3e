/*
 * Cancels one analysis job and reports the outcome to the user. cancel normalizes the job id, then
 * picks a route: doCancel when shouldUseV2APIs() holds, otherwise doV1Cancel. The V2 route uses
 * the inherited token check and deleteScan and judges the result by HTTP status alone. The V1
 * route builds a DELETE request itself and judges the result mostly by the JSON body. On both
 * routes success is printed to the console and failures become ERROR messages on a progress
 * adapter. An expired token ends either route with no output from this class.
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

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * CancelHandler class
 */
public class CancelHandler extends SAHandler {

	/**
	 * Only the V1 route reports through this adapter; the V2 route uses the inherited one set in
	 * doCancel.
	 */
	private IProgress m_progress = new ProgressAdapter();
	private IConsole m_console = CommonCLICore.getIOConsole();
	/**
	 * The shared provider instance supplies the server, API environment and token for the V1
	 * request.
	 */
	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();
	
	/**
	 * Sends a cancel request for the given scan.
	 * Output information is printed to std output.
	 *@param scanId - Identifier of the scan to cancel.
	 *@throws AppScanException
	 */
	public void cancel(String scanId) throws AppScanException
	{
		// The id is normalized before either route uses it. getCleanUuid can throw
		// AppScanException, which cancel passes on to its caller.
		scanId = StringUtil.getCleanUuid(scanId);
		
		if (shouldUseV2APIs())
		{
			// Cancel job using V2 APIs
			doCancel(scanId);
		}
		else
		{
			// Cancel job using V1 APIs
			doV1Cancel(scanId);
		}
	}

	/**
	 * Checked exceptions are caught inside this method, so the V1 route never throws to cancel.
	 */
	private void doV1Cancel(String scanId)  {

		try {

			// check if the token has expired.
			if (m_authProvider.isTokenExpired()) {
				// An expired token ends the call without printing a cancel result.
				return;
			}

			String apiEnvironment = m_authProvider.getApiEnvironment();

			// Construct the URL
			String deleteJob_url = m_authProvider.getServer()
					+ String.format("/api/%s/StaticAnalyzer/Scan", apiEnvironment) + "/" + scanId;

			// Setup the request headers
			Map<String, String> headers = new HashMap<String, String>();
			// The token is trimmed so surrounding whitespace does not end up in the Bearer header.
			headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim());
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("charset", "utf-8");
			
			// HttpClient
			HttpClient httpClient = new HttpClient();

			// The 'delete' method deletes a specific Scan
			HttpResponse response = httpClient.delete(deleteJob_url, headers, null);

			// Get the response content
			JSONArtifact content = response.getResponseBodyAsJSON();

			// An empty body is read as success whatever the status code is; for example, a DELETE
			// that returns no body prints the success message.
			if (content == null) {
				m_console.println(Messages.getMessage("job.cancel.success"));
			} else {
				// Process the response content
				JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
				// A JSON body without a "Message" key gets the generic cancel error rather than
				// any server text.
				if (!object.keySet().contains("Message")) {
					m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("job.cancel.error")));
				} else {

					// Status 400 is reported as an invalid job id instead of the server's own
					// message.
					if (response.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
						// Bad job Id
						m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));
					} else {
						// Any other status shows the server's "Message" text as the error.
						m_progress.setStatus(new Message(Message.ERROR, object.getString("Message")));
					}
				}
			}

		} catch (IOException e) {
			// Two statuses are set, first the exception itself and then the generic cancel error;
			// the JSON catch below does the same.
			m_progress.setStatus(new Message(e));
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("job.cancel.error")));
		} catch (JSONException e) {
			m_progress.setStatus(new Message(e));
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("job.cancel.error")));
		}
	}

	private void doCancel(String scanId) {
		
		// A new adapter replaces the inherited one on every call, so inherited helpers such as
		// isTokenExpired report through it.
		setProgressAdapter(new ProgressAdapter());
		
		try {
			
			if (isTokenExpired())
			{
				return;
			}
			
			// deleteScan returns only the HTTP status, so the outcome below is decided from the
			// code alone.
			int responseCode = deleteScan(scanId);
			
			// Only 204 counts as success; a 200 response, for example, falls through to the
			// generic error branch.
			if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
			{
				// Success
				CommonCLICore.getIOConsole().println(Messages.getMessage("job.cancel.success"));
			}
			else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
			{
				// Bad job Id
				getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));
			}
			else
			{
				// Some other error
				getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.cancel.error")));					
			}
			
		} catch (IOException e) {
			
			// IOExceptions from the token check or the delete land here: the exception is reported
			// first, then the generic cancel error.
			getProgressAdapter().setStatus(new Message(e));
			getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.cancel.error")));
			
		}
		
	}

}
