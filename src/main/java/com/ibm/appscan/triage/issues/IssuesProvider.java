/*
 * Fetches AppScan Static Analyzer issues from the cloud report API as a JSON array.
 * getNonCompliantIssues drives the sequence: a POST creates an issues report for the given scope
 * and id, then the report status is polled every three seconds until it is Ready or Failed, and
 * then the ready report is downloaded and parsed. Both request helpers put the server from the
 * shared authentication provider in front of the path and add its authorization header. Each
 * failed HTTP response ends in an IOException through processFailedResponse.
 */
package com.ibm.appscan.triage.issues;

import com.ibm.appscan.cli.cloud.auth.AuthenticationException;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class IssuesProvider implements SaaSConstants{
	
	/**
	 * Shared by all instances; it supplies both the server base URL and the auth headers.
	 */
	private static AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();
	
	private String m_scope;
	private String m_id;

	private static String STATIC_ISSUES_FILTER = "Scanner eq 'AppScan Static Analyzer'";
	
	public IssuesProvider(String scope, String id){
		m_scope = scope;
		m_id = id;
	}
	
	/**
	 * The response from creating the report must hold Id and Status strings, or getString throws.
	 */
	public JSONArray getNonCompliantIssues() throws IOException, JSONException, AuthenticationException{
		JSONObject report = generateReport();
		
		String reportId = report.getString("Id");
		String reportStatus = report.getString("Status");
		
		// There is no time limit: an interrupt only skips one status check, so the method returns
		// only after Ready or Failed is reported or a request throws.
		while(!reportStatus.equalsIgnoreCase("Ready") && !reportStatus.equalsIgnoreCase("Failed")){
			try {
				Thread.sleep(3000L);
				reportStatus = getReportStatus(reportId);
			} catch (InterruptedException e) {
				//continue
			}
		}
		
		if(!reportStatus.equalsIgnoreCase("Ready")){
			// Reached only on Failed; the message is a key string, not readable text.
			throw new IOException("error.getting.issues");
		}
		
		return downloadReport(reportId);
	}

	private HttpResponse executeGetRequest(String path, Map<String, String> headers) throws IOException, AuthenticationException{
		String requestUrl = m_authProvider.getServer() + path;
		// The auth headers go into the caller's map and overwrite any entries with the same names.
		headers.putAll(m_authProvider.getAuthorizationHeader()); //Get auth header
		HttpClient client = new HttpClient();
		HttpResponse response = client.get(requestUrl, headers, null);
		return response;
	}
	
	private HttpResponse executePostRequest(String path, Map<String, String> headers, JSONObject postParams) throws IOException, AuthenticationException{
		String requestUrl = m_authProvider.getServer() + path;
		headers.putAll(m_authProvider.getAuthorizationHeader()); //Get auth header
		HttpClient client = new HttpClient();
		HttpResponse response = client.post(requestUrl, headers, postParams.toString().toCharArray());
		return response;
	}
	
	/**
	 * Never returns normally: it throws with the server's Message text when the body is a JSON
	 * object that has one, wraps a parse error, and otherwise throws the generic error key.
	 */
	private void processFailedResponse(HttpResponse response) throws IOException{
		try{
			JSONObject body = (JSONObject) response.getResponseBodyAsJSON();
			if(body != null && body.has("Message")){
				throw new IOException(body.getString("Message"));
			}
		}
		catch(JSONException e1){
			throw new IOException(e1);
		}

		throw new IOException("error.getting.issues");	
	}

	private JSONObject generateReport() throws IOException, JSONException, AuthenticationException{
		// The scope and id fill the two path segments, e.g. scope Applications and id 42 give
		// /api/v2/Reports/Issues/Applications/42.
		String path = String.format("/api/v2/Reports/Issues/%s/%s", m_scope, m_id);
		JSONObject body = new JSONObject();
		body.put("OdataFilter", STATIC_ISSUES_FILTER);
		body.put("ApplyPolicies", "All");
		body.put("SelectPolicyIds", "");
		
		Map<String,String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		HttpResponse response = executePostRequest(path, headers, body);
		if(!response.isSuccess()){
			processFailedResponse(response);
		}
		
		return (JSONObject) response.getResponseBodyAsJSON();
	}
	
	private JSONArray downloadReport(String reportId) throws IOException, JSONException, AuthenticationException{
		String path = String.format("/api/v2/Reports/Download/%s", reportId);
		Map<String,String> headers = new HashMap<String, String>();
		HttpResponse response = executeGetRequest(path, headers);
		// A successful response with no body also counts as a failure, so the parse below never
		// gets null.
		if(!response.isSuccess() || response.getResponseBody() == null){
			processFailedResponse(response);
		}
		String jsonStr = response.getResponseBodyAsString();
		jsonStr = jsonStr.trim();
		// As with issues files, a leading byte-order mark is dropped before parsing.
		if (jsonStr.startsWith("\uFEFF"))
			jsonStr = jsonStr.substring(1);
		return new JSONArray(jsonStr);
	}
	
	private String getReportStatus(String reportId) throws IOException, AuthenticationException, JSONException{
		String path = String.format("/api/v2/Reports/%s", reportId);
		
		Map<String, String> headers = new HashMap<String, String>();
		
		HttpResponse response = executeGetRequest(path, headers);
		if(!response.isSuccess())
			processFailedResponse(response);
		
		JSONObject body = (JSONObject) response.getResponseBodyAsJSON();
		// The returned status is compared without case against Ready and Failed in the polling
		// loop.
		return body.getString("Status");
	}
}
