/*
 * Prints the identifiers of existing scan jobs to the console, one per line, using one of two
 * request paths picked by the inherited shouldUseV2APIs check. The older path builds a GET to the
 * StaticAnalyzer Scans endpoint itself and reads each job's "JobId". The newer path takes its JSON
 * from the inherited getScanList and reads "Id". Both parsers treat a JSON object holding
 * "Message" as an error status, print a "no jobs" message for an empty array, and turn JSON and IO
 * failures into status messages instead of throwing them.
 */
package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Handler for the "List jobs" use case.
 */
public class ListHandler extends SAHandler {

	/**
	 * Set from the auth provider on each call to doV1List; no other method here reads it.
	 */
	private String m_server = null;
	/**
	 * These three fields serve only the older path; doList and parseJSONArtifact call
	 * CommonCLICore.getIOConsole() and getProgressAdapter() instead.
	 */
	private IConsole m_console = CommonCLICore.getIOConsole();
	private IProgress m_progress = new ProgressAdapter();
	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();

	public void list() {
		if (shouldUseV2APIs()) {
			doList();
		} else {
			doV1List();
		}
	}
	
	/**
     * List the job IDs of scans.
     */
    private void doV1List() {

        try {
        	// An expired token ends the older path with no message at all, unlike doList.
        	if (m_authProvider.isTokenExpired()) {
                return;
            }
        	String apiEnvironment = m_authProvider.getApiEnvironment();
        	m_server = m_authProvider.getServer();
            // With an API environment of "SCX", the URL becomes the server followed by
            // "/api/SCX/StaticAnalyzer/Scans".
            String request_url = m_server + String.format("/api/%s/StaticAnalyzer/Scans", apiEnvironment);
            Map<String, String> headers = new HashMap<String, String>();
            // trim() strips surrounding whitespace so the header value is exactly "Bearer " plus
            // the token.
            headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim());
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("charset", "utf-8");
            HttpClient httpClient = new HttpClient();
            HttpResponse response = httpClient.get(request_url, headers, null);
            parseResponse(response);
        } catch (IOException e) {
        	// Request and parse failures become a status, so list() never throws IOException.
        	m_progress.setStatus(new Message(e));
        }
    }
    
    private void parseResponse(HttpResponse response) throws IOException {
    	try {
    		JSONArtifact object = response.getResponseBodyAsJSON();
            JSONObject responseObject;
            // An object body is only reported when it has a "Message" key; otherwise nothing is
            // printed.
            if (object instanceof JSONObject) {
            	responseObject = (JSONObject) object;
            	if (responseObject.has("Message")) {
            		m_progress.setStatus(new Message(Message.ERROR, responseObject.getString("Message")));
            	}
            } else if (object instanceof JSONArray) {
            	JSONArray jobList = (JSONArray) object;
            	if (jobList.size() < 1) {
            		m_console.println(Messages.getMessage("err.jobs.none"));
            	} else {
	            	for (int i = 0; i < jobList.size(); ++i) {
	            		// Each element is cast to a JSON object and must carry a "JobId" string.
	            		JSONObject job = (JSONObject) jobList.get(i);
	            		m_console.println(job.getString("JobId"));
	            	}
            	}
            }
    	} catch (JSONException e) {
    		m_progress.setStatus(new Message(e));
    	}
    }
    
    private void doList() {
    	try {
			// Unlike the older path, an expired token is reported here as an error status.
			if (isTokenExpired()) {
				m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.auth.Messages.getMessage("login.token.expired")));
				return;
			}
			
			JSONArtifact content = getScanList();
	        
	        // A null result from getScanList prints nothing.
	        if(content != null) {
	        	parseJSONArtifact(content);
	        }	
    	} catch (JSONException e) {
    		getProgressAdapter().setStatus(new Message(e));
    	} catch (IOException e) {
    		getProgressAdapter().setStatus(new Message(e));
    	} 

	}

    private void parseJSONArtifact(JSONArtifact artifact) throws IOException {
    	try {
    		JSONObject responseObject;
            if (artifact instanceof JSONObject) {
            	responseObject = (JSONObject) artifact;
            	if (responseObject.has("Message")) {
            		getProgressAdapter().setStatus(new Message(Message.ERROR, responseObject.getString("Message")));
            	}
            } else if (artifact instanceof JSONArray) {
            	JSONArray jobList = (JSONArray) artifact;
            	if (jobList.size() < 1) {
            		CommonCLICore.getIOConsole().println(Messages.getMessage("err.jobs.none"));
            	} else {
	            	for (int i = 0; i < jobList.size(); ++i) {
	            		JSONObject job = (JSONObject) jobList.get(i);
	            		// The newer response names the identifier "Id", not "JobId".
	            		CommonCLICore.getIOConsole().println(job.getString("Id"));
	            	}
            	}
            }
    	} catch (JSONException e) {
    		getProgressAdapter().setStatus(new Message(e));
    	}
    }
}
