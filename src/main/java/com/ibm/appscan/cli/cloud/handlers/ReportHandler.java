package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Handler for report generation and download
 */
public class ReportHandler extends SAHandler {
	
	/** OData string filter for retrieving only static analysis issues */
	private static String STATIC_ISSUES_FILTER = "Scanner eq 'AppScan Static Analyzer'";

	/**
	 * Generates a report with the AppScan on Cloud V2 APIs.
	 * 
	 * @param scope The scope of the report - either for an application, or scan
	 * @param id The application or scan id
	 * 
	 * @return The report ID - used later for checking report status and
	 * 		downloading the report file
	 */
	public String generateReport(String scope, String id) throws IOException, JSONException {
		// Scope and id are inserted unencoded, so "Scan" and "abc" give
		// /api/v2/Reports/Issues/Scan/abc.
		String path = String.format("/api/v2/Reports/Issues/%s/%s", scope, id);
		
		//Add the body properties
		JSONObject json = new JSONObject();
		
		// OData filter for only static analysis issues.
		json.put("OdataFilter", STATIC_ISSUES_FILTER);
		// Apply all policies.
		json.put("ApplyPolicies", "All");
		// With ApplyPolicies set to "All", the policy ID selection is sent as an empty string.
		json.put("SelectPolicyIds", "");
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		HttpResponse response = executePostRequest(path, headers, json);
		// processFailedResponse always throws, so the body is parsed below only after a successful
		// response.
		if (!response.isSuccess()) {
			processFailedResponse(response);
		}
		
		JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
		return obj.getString("Id");
	}
	
	/**
	 * Get the status of the report generation.
	 * 
	 * @param reportId The id of the report to check on
	 * @return The JSON response
	 */
	public JSONObject getReportStatus(String reportId) throws IOException, JSONException {
		String path = String.format("/api/v2/Reports/%s", reportId);
		Map<String, String> headers = new HashMap<String, String>();
		HttpResponse response = executeGetRequest(path, headers);
		if (!response.isSuccess()) {
			processFailedResponse(response);
		}
		// The whole status object is returned, and callers read the progress fields from it.
		return (JSONObject) response.getResponseBodyAsJSON();
	}

	
	/**
	 * Download the generated report file.
	 * 
	 * @param reportId The id of the requested report
	 * @param destination The file or directory the user asked for
	 * @param format The report format, the extension of the default file name
	 * @return the file written: see {@link #setDownloadLocation(File, String)}
	 */
	public File downloadReport(String reportId, File destination, String format) throws IOException, JSONException {
		String path = String.format("/api/v2/Reports/Download/%s", reportId);
		Map<String, String> headers = new HashMap<String, String>();
		HttpResponse response = executeGetRequest(path, headers);
		if (!response.isSuccess()) {
			processFailedResponse(response);
		}
		// The file name comes from this download's Content-Disposition header, and the file is
		// written only after the success check passes.
		m_response = response;
		File target = setDownloadLocation(destination, format);
		response.getResponseBodyAsFile(target);
		return target;
	}
	
	/**
	 * The caller's headers map is modified in place, so each request passes a new map.
	 */
	private HttpResponse executeGetRequest(String path, Map<String, String> headers) throws IOException {
		String requestUrl = m_authProvider.getServer() + path;
        HttpClient httpClient = new HttpClient();
        // The authorization headers are added last, so they replace any caller header with the
        // same name.
        headers.putAll(m_authProvider.getAuthorizationHeader());
        return httpClient.get(requestUrl, headers, null);
	}
	
	private HttpResponse executePostRequest(String path, Map<String, String> headers, JSONObject json) throws IOException {
		String requestUrl = m_authProvider.getServer() + path;
        HttpClient httpClient = new HttpClient();
        headers.putAll(m_authProvider.getAuthorizationHeader());
        return httpClient.post(requestUrl, headers, json.toString().toCharArray());
	}
	
	/**
	 * This always throws an IOException. It carries the server's "Message" when the body is a JSON
	 * object that has one, and otherwise the literal "error.getting.issues".
	 */
	private void processFailedResponse(HttpResponse response) throws IOException {
		JSONObject obj = null;
		try {
			obj = (JSONObject) response.getResponseBodyAsJSON();
			if (obj != null && obj.has("Message")) {
				throw new IOException(obj.getString("Message"));
			}
		} catch (JSONException e) {
			// Response body is not JSON
		}
		throw new IOException("error.getting.issues");
	}
}
