/*
 * Reports the status of a static-analysis scan by its ID, printing the server's status text to the
 * console and sending errors to a progress adapter. status cleans the ID with
 * StringUtil.getCleanUuid, then takes the V2 path when shouldUseV2APIs holds and the V1 path
 * otherwise. The V2 path reuses the inherited getScanDetails and isTokenExpired. The V1 path
 * builds its own request with a bearer token and a new HttpClient. The private m_progress and
 * m_authProvider fields are separate from the inherited ones of the same names, and only the V1
 * path reads them.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class provides the entry point for Commands related to getting a test status.
 *
 */
public class StatusHandler extends SAHandler {

	private String m_server = null;

	private IProgress m_progress = new ProgressAdapter();

	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();


	public StatusHandler() {
	}

	public void status(String scanID) throws AppScanException {
		scanID = StringUtil.getCleanUuid(scanID);
		if(shouldUseV2APIs())
			doStatus(scanID);
		else
			doV1Status(scanID);
	}

	private void doV1Status(String jobID) {
		try {
			// An expired token ends the call here with no status message, unlike the V2 path,
			// where the inherited isTokenExpired reports one.
			if (m_authProvider.isTokenExpired())
				return;
			String apiEnvironment = m_authProvider.getApiEnvironment();
			m_server = m_authProvider.getServer();
			String request_url = m_server +	String.format("/api/%s/StaticAnalyzer/Scan", apiEnvironment) + "/" + jobID; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Map<String, String> m_headers = new HashMap<String, String>();
			m_headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim()); //$NON-NLS-1$ //$NON-NLS-2$
			m_headers.put("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
			m_headers.put("charset", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$

			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(request_url, m_headers, null);

			JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
			// A body with a Message key is an error: a 400 is shown as an invalid job ID, and any
			// other code shows the server's own text.
			if (object.keySet().contains("Message")) { //$NON-NLS-1$
				//some error
				if (response.getResponseCode() == 400) {
					m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));  //$NON-NLS-1$
				} else {
					m_progress.setStatus(new Message(Message.ERROR, object.getString("Message"))); //$NON-NLS-1$
				}
			} else {
				IConsole console = CommonCLICore.getIOConsole();
				console.println(object.getString("JobStatus")); //$NON-NLS-1$
			}
		} catch (JSONException e) {
			m_progress.setStatus(new Message(e));
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		}
	}

	private void doStatus(String jobID) {
		// Set before any call because the inherited isTokenExpired and getScanDetails report
		// through getProgressAdapter, which otherwise returns a new NullProgress while the
		// inherited field is unset.
		setProgressAdapter(new ProgressAdapter());
		try {
			if (isTokenExpired())
				return;
			// Null on any code but 200 or 201; getScanDetails has already reported a 400, and
			// nothing more is printed here.
			JSONObject content = getScanDetails(jobID);
			if (content != null) {
				JSONObject latestExecution = null;
				if (content.keySet().contains("Message")){ //$NON-NLS-1$
					Message errorMessage = new Message(Message.ERROR, content.getString("Message")); //$NON-NLS-1$
					getProgressAdapter().setStatus(errorMessage);
				} else if (((latestExecution = (JSONObject)content.get("LatestExecution")) != null) //$NON-NLS-1$
						&& !(latestExecution.isEmpty())) {
					// Printed without a trailing newline, and only when LatestExecution is present
					// and non-empty; otherwise the command prints nothing.
					IConsole console = CommonCLICore.getIOConsole();
					console.print(latestExecution.getString("Status")); //$NON-NLS-1$
				}
			}
		} catch (JSONException e) {
			getProgressAdapter().setStatus(new Message(e));
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(e));
		}
	}

}
