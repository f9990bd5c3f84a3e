package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.IOException;
import java.net.HttpRetryException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class SAHandler implements SaaSConstants{

	private static final String DEFAULT_RESULTS_FILE = "appscan_results";  //$NON-NLS-1$
	private static final String DEFAULT_TAG = "default"; //$NON-NLS-1$

	String m_appID;

	protected IProgress m_progress;
	protected AuthenticationProvider m_authProvider;

	private HttpClient m_httpClient = null;
	/**
	 * The most recent response; setDownloadLocation reads its Content-Disposition header.
	 */
	protected HttpResponse m_response = null;

	public SAHandler(){
		m_appID = "0"; // if no application specified in config, default value is application id 0 //$NON-NLS-1$
		m_authProvider = AuthenticationProvider.getInstance();
		m_httpClient = new HttpClient();
	}

	/**
	 * Get the Progress Adapter Object, if it exists.  Otherwise, return a NullProgress instance.
	 * @see NullProgress
	 * @return an IProgress instance
	 */
	public IProgress getProgressAdapter() {
		// Without an adapter, a new NullProgress is returned on each call, so statuses set then
		// are discarded.
		if (m_progress == null)
			return new NullProgress();
		return m_progress;
	}

	/**
	 * Set the Progress Adapter
	 * @param progress
	 */
	public void setProgressAdapter(IProgress progress) {
		m_progress = progress;
	}

	/**
	 * @param scanId
	 * @return JSONObject
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject getScanDetails(String scanId) throws IOException, JSONException {
		String request_url = m_authProvider.getServer() +
			String.format("/api/V2/Scans/StaticAnalyzer/%s", scanId); //$NON-NLS-1$

		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();

		m_response = m_httpClient.get(request_url, request_headers, null);

		// Both 200 and 201 count as success. A 400 is reported as an invalid job id; any other
		// code returns null without a status message.
		if (m_response.getResponseCode() == 200||m_response.getResponseCode() == 201){
			return (JSONObject) m_response.getResponseBodyAsJSON();
		} else if (m_response.getResponseCode() == 400) {
			//some error
			getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid"))); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * @return JSONArtifact
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONArtifact getScanList() throws IOException, JSONException {
		String request_url = m_authProvider.getServer() + "/api/V2/Scans"; //$NON-NLS-1$
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();

		m_response = m_httpClient.get(request_url, request_headers, null);

		if (m_response.getResponseCode() == 200)
			return m_response.getResponseBodyAsJSON();
		return null;
	}

	/**
	 * @param fileId
	 * @param scanName
	 * @param emailNotification
	 * @param locale
	 * @return JSONObject
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject createAndExecuteScan(String fileId, String scanName, String emailNotification, String locale) throws IOException, JSONException {
		// Scans created through this overload are never personal.
		return createAndExecuteScan(fileId, scanName, emailNotification, locale, "false"); //$NON-NLS-1$
	}

	/**
	 * @param fileId
	 * @param scanName
	 * @param emailNotification
	 * @param locale
	 * @param personal
	 * @return JSONObject
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject createAndExecuteScan(String fileId, String scanName, String emailNotification, String locale, String personal) throws IOException, JSONException {
		String request_url = m_authProvider.getServer() +
			"/api/V2/Scans/StaticAnalyzer"; //$NON-NLS-1$
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();

		// Values are passed as char arrays, which is the form postForm takes.
		Map<String, char[]> payload = new HashMap<String, char[]>();
		payload.put("AppId", m_appID.toCharArray()); //$NON-NLS-1$
		payload.put("ARSAFileId", fileId.toCharArray()); //$NON-NLS-1$
		payload.put("ScanName", scanName.toCharArray()); //$NON-NLS-1$
		payload.put("EnableMailNotification", emailNotification.toCharArray()); //$NON-NLS-1$
		payload.put("Locale", locale.toCharArray()); //$NON-NLS-1$
		payload.put("Personal", personal.toCharArray());
		payload.put("ClientType", SystemUtil.getClientType());
		m_response = m_httpClient.postForm(request_url, request_headers, payload);
		int status = m_response.getResponseCode();
		JSONObject json = (JSONObject) m_response.getResponseBodyAsJSON();
		// Only 201 counts as success. When the server's own Message is present, it is shown
		// instead of the generic submit error.
		if (status == 201) {
			return json;
		} else if (json != null && json.has("Message")) {
			getProgressAdapter().setStatus(new Message(Message.ERROR, (String)json.getString("Message")));
		} else {
			getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("err.submit.failed", scanName, status))); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * @param scanId
	 * @return the HTTP response code
	 * @throws IOException
	 */
	public int deleteScan(String scanId) throws IOException {
		String request_url = m_authProvider.getServer() +
			String.format("/api/V2/Scans/%s", scanId); //$NON-NLS-1$

		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();

		m_response = m_httpClient.delete(request_url, request_headers, null);

		return m_response.getResponseCode();
	}

	/**
	 * @param scanId
	 * @param type the report type, also used as the file extension
	 * @param destination a directory or file
	 * @return true if file successfully saved
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean getReport(String scanId, String type, File destination) throws IOException, JSONException {
		// The type is sent as a path segment and also becomes the file extension when a name has
		// to be built below.
		String request_url = m_authProvider.getServer() + String.format( "/api/V2/Scans/%s/Report/%s", scanId, type); //$NON-NLS-1$

		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();
		request_headers.put("Content-Length", "0"); //$NON-NLS-1$ //$NON-NLS-2$

		m_response = m_httpClient.get(request_url, request_headers, null);

		// Any non-200 response falls through to the error branch and the method returns false.
		if (m_response.getResponseCode() == 200) {

			if (destination.isDirectory()) {
				// If the destination is a directory, use the filename in the Content-Disposition header, or "appscan_results"
				// as a default value (with a file extension based on type).
				String fileName = null;
				String rawFileName = m_response.getHeaderField("Content-Disposition"); //$NON-NLS-1$
				if (rawFileName != null && rawFileName.indexOf("=") != -1) { //$NON-NLS-1$
					// Takes the text after the first '=' and strips quotes, e.g. attachment;
					// filename="scan.pdf" gives scan.pdf. Any text after a second '=' is dropped.
					fileName = rawFileName.split("=")[1].replace("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					fileName = DEFAULT_RESULTS_FILE + "." + type; //$NON-NLS-1$
				}
				destination = PathUtil.getSanitizedFile(destination.getPath(), fileName);
			} else if (destination.getName().lastIndexOf('.') == -1) {
				destination = PathUtil.getSanitizedFile(destination.getParent(), destination.getName() + "." + type);  //$NON-NLS-1$
			}

			// If the destination file already exists, generate a unique name
			// based on the original name by adding a number between the
			// file name and the extension if present (for example, "myfile(1).pdf").
			int g = 0;
			// Each candidate is built from this original path, not from the previous candidate, so
			// numbers never stack: report(1).pdf is followed by report(2).pdf, not
			// report(1)(1).pdf.
			String targetPath = destination.getCanonicalPath();
			while (destination.exists()) {
				String extension = ""; //$NON-NLS-1$
				if (targetPath.lastIndexOf(".") > 0) { //$NON-NLS-1$
					extension = targetPath.substring(targetPath.lastIndexOf(".")); //$NON-NLS-1$
				}

				String newLocation = targetPath.substring(0, targetPath.lastIndexOf(".")) + "(" + ++g + ")" + extension; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				destination = new File(newLocation);
			}

			m_response.getResponseBodyAsFile(destination);
			
			// Success is judged only by the file being present after the body is written.
			if(destination.exists()){
				IConsole console = CommonCLICore.getIOConsole();
				console.println(Messages.getMessage("job.getresults.success"));	 //$NON-NLS-1$
				console.println(Messages.getMessage("job.getresults.location", destination.getCanonicalPath())); //$NON-NLS-1$
				return true;
			}
		} else {
			JSONObject object = (JSONObject) m_response.getResponseBodyAsJSON();
			if (object.has("Message")) { //$NON-NLS-1$
				if (m_response.getResponseCode() == 400) {
					//some error
					getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid"))); //$NON-NLS-1$
				} else {
					getProgressAdapter().setStatus(new Message(Message.ERROR,(String)object.getString("Message"))); //$NON-NLS-1$
				}
			}
		}
		return false;
	}

	/**
	 * An IOException while checking also returns true, so callers stop just as they do for an
	 * expired token.
	 */
	public boolean isTokenExpired() {
		try {
			if (!m_authProvider.isTokenExpired())
				return false;
			getProgressAdapter().setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.auth.Messages.getMessage("login.token.expired"))); //$NON-NLS-1$
			return true;
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(e));
			return true;
		}
	}

	/**
	 * Queues a report job of the requested type
	 * @param scanId	Scan id
	 * @param reportType source of the report: issues, security, regulation, license or sbom
	 * @param requestBody
	 * 				JSON string with the report request options
	 * @return ID of the report job, or null on failure
	 * @throws IOException
	 */
	/* 
	 * When requesting details from various types of report ids, the parts of the API for submitting a 
	 * report has a different path depending on what 'source' the report is for. 
	 * 
	 */
	@SuppressWarnings("nls")
	public String queueReportJob(String scanId, String reportType, String reportScope, String requestBody, String regulationReportType) throws IOException, JSONException
	{
		String request_url = null;
		// An unknown type returns null without a request. sbom ignores reportScope, and a null
		// type makes the switch throw NullPointerException.
		switch (reportType) 
		{
			case "issues":
				request_url = m_authProvider.getServer() + String.format("/api/v4/Reports/Issues/%s/%s", reportScope, scanId);
				break;
			case "security":
				request_url = m_authProvider.getServer() + String.format("/api/v4/Reports/Security/%s/%s", reportScope, scanId); 
				break;
			case "regulation":
				request_url = m_authProvider.getServer() + String.format("/api/v4/Reports/Regulation/%s/%s", reportScope, scanId); 
				break;
			case "license":
				request_url = m_authProvider.getServer() + String.format("/api/v4/Reports/License/%s/%s", reportScope, scanId); 
				break;
			case "sbom":
				request_url = m_authProvider.getServer() + String.format("/api/v4/Reports/Sbom/%s", scanId); 
				break;	
			default:
				return null;	
		}
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader(); 
		request_headers.put("Content-Type", "application/json");
		request_headers.put("Accept", "application/json");
		
		m_response = m_httpClient.post(request_url, request_headers, requestBody.toCharArray()); 
		// Only 200 is accepted; other codes are reported through handleBadReportRequest and give
		// null.
		if (m_response.getResponseCode() == 200)
		{
			JSONObject reportJobInfo = (JSONObject) m_response.getResponseBodyAsJSON();
			return reportJobInfo.getString("Id"); //$NON-NLS-1$
		}
		else
			handleBadReportRequest(m_response, reportType, regulationReportType);
		return null;
	}
	
	/**
	 * Set the location to download the file to the file name. If it is equal to an existing file
	 * in the directory, a number is appended to the name instead of overwriting it.
	 * @param passedDestination - potential destination as specified by the user
	 * @param fileFormat - extension used for the default file name
	 * @return - destination to which the file should be output
	 * @throws IOException  
	 */
	@SuppressWarnings("nls")
	public File setDownloadLocation(File passedDestination, String fileFormat) throws IOException
	{
		// Will contain the filename without the path
		String fileName = null;
		
		// Try to get the filename from the response header
		String rawFileName = (m_response != null) ? m_response.getHeaderField("Content-Disposition") : null;
		
		// If the response header didn't give us a filename, then revert to "appscan_results"
		if(rawFileName == null || rawFileName.indexOf("=") == -1)
		{
			// Example: fileFormat "zip" gives "appscan_results.zip".
			fileName = DEFAULT_RESULTS_FILE + "." + fileFormat;
		} else {
			// Now we know the raw filename is the format Content-Disposition: attachement, filename=ThingToDownload.FILETYPE;
			// So we want to set this up as a regular expression
			Pattern p = Pattern.compile("=.*;");
			
			// Now we can use the pattern to find the filename:
			Matcher m = p.matcher(rawFileName);
			// The match is greedy, running from the first '=' to the last ';'. For "attachment;
			// filename=report.pdf;" it yields "=report.pdf;", trimmed to "report.pdf". With no ';'
			// after the '=', the text after the first '=' is used.
			if(m.find())
			{
				// Get the result Group
				fileName = m.group();
				
				// Cut off the leading = and the trailing ;
				fileName = fileName.substring(1, fileName.length() - 1);
			}
			else
			{
				fileName = rawFileName.substring(rawFileName.indexOf("=") + 1);
			}
		}
				
		// Now we know if something is a directory, then we want it to have the result file name
		if(passedDestination.isDirectory())
		{
			// For an existing directory, the file goes inside it under the server or default name.
			passedDestination = PathUtil.getSanitizedFile(passedDestination.getPath(), fileName);
		}
		// If the file does not have a file extension, we can assume that it is supposed to point to a directory
		// that does not yet exist.  So we make it and fix the filename.
		else if (passedDestination.getName().lastIndexOf('.') == -1){
			// A name with no dot is treated as a directory to create, for example "out/results"
			// becomes a directory results holding the file.
			if(!passedDestination.exists()){
				passedDestination.mkdirs();
			}
			passedDestination = PathUtil.getSanitizedFile(passedDestination.getPath(), fileName);
		}
		// If the file has a file extension as well as a name, then fix the filename(HAS TO BE FIRST)
		// and then grab the parent file and give it that name as well as confirm it exists
		else if (passedDestination.getName().lastIndexOf('.') > 0)
		{
			// Reached only when the last dot is past index 0. A name whose only dot is leading,
			// such as ".out", matches no branch and is used unchanged.
			fileName = passedDestination.getName();
			// The path is made canonical first so a bare relative name such as "r.zip" still has a
			// parent directory; getParentFile on it alone would give null.
			passedDestination = passedDestination.getCanonicalFile().getParentFile();
			if(!passedDestination.exists()){
				passedDestination.mkdirs();
			}
			passedDestination = PathUtil.getSanitizedFile(passedDestination.getPath(), fileName);
		}
		
		// Example: if /tmp/r.zip exists, candidates are /tmp/r(1).zip, then /tmp/r(2).zip. The
		// base is always targetPath, so suffixes never stack.
		int g = 0;
		String targetPath = passedDestination.getCanonicalPath();
		
		// We don't want to overwrite existing results files.
		// If the file exists in the directory with the same name,
		// we will add a number to it before the file extension
		while (passedDestination.exists()) {
			String extension = "";
			if (targetPath.lastIndexOf(".") > 0)
				extension = targetPath.substring(targetPath.lastIndexOf("."));
			String basePath = targetPath.lastIndexOf(".") > 0 ? targetPath.substring(0, targetPath.lastIndexOf(".")) : targetPath;
			// Pre-increment makes the first candidate (1), not (0).
			String newLocation = basePath + "(" + ++g + ")" + extension;		
			passedDestination = new File(newLocation);
		}

		return passedDestination;
	}
	
	/**
	 * Handle a bad report request that was submitted.  Return the values from the server in the JSONObject
	 * @param response the response with the bad request info
	 * @param reportType: source type of the report, may be null
	 * @param regulationReportType: regulation report type if report type is regulation
	 * @throws JSONException 
	 * @throws IOException 
	 */
	@SuppressWarnings("nls")
	private void handleBadReportRequest(HttpResponse response, String reportType, String regulationReportType) throws JSONException, IOException
	{
			// The body must parse as a JSON object; when it has no Message key, nothing is
			// reported.
			JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
			
			if(object.has("Message")) {
				
				IConsole console = CommonCLICore.getIOConsole();
				// Status code 400: Bad Request, so we print that the job ID was invalid
				if(response.getResponseCode() == 400) {
					// For a regulation report, a 400 means an unknown regulation format rather
					// than an invalid job id.
					if("regulation".equalsIgnoreCase(reportType)) {
						console.println(Messages.getMessage("job.getreport.unknown.regformat", regulationReportType)); 
						getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.getreport.unknown.regformat", regulationReportType)));
					}else {
						console.println(Messages.getMessage("err.invalid.jobid")); 
						getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));
					}					
				}else if(response.getResponseCode() == 403 && object.has("FormatParams") && !object.isNull("FormatParams")) { //$NON-NLS-1$ //$NON-NLS-2$
					// Uses the second FormatParams entry (index 1), so the array needs at least
					// two entries; this case sets the status only and prints nothing to the
					// console.
					getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.getreport.report.limit.exceeded", object.getJSONArray("FormatParams").getString(1))));
				} else {
				// Otherwise, print the error message that comes from the server
					console.println(object.getString("Message")); 
					getProgressAdapter().setStatus(new Message(Message.ERROR, object.getString("Message")));
				} 
			}
	}
	
	public boolean shouldUseV2APIs() {
		// The V2 API is used if the global flag is set or the environment is exactly "SCX". This
		// comparison is case-sensitive, unlike the one in initDefaultApp.
		return WebServiceUtil.isV2APIs() || "SCX".equals(m_authProvider.getApiEnvironment());
	}  //$NON-NLS-1$ //$NON-NLS-2$

	public void setAppId(String id) {
		m_appID = id;
	}

	private HttpResponse getApps(JSONObject json, Map<String, String> extraHeaders) throws IOException, JSONException {
		String url = m_authProvider.getServer() + "/api/v2/Apps/Search"; //$NON-NLS-1$
		Map<String, String> headers = m_authProvider.getAuthorizationHeader();
		headers.put("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		if (extraHeaders != null) {
			headers.putAll(extraHeaders);
		}
		return m_httpClient.post(url, headers, json.toString().toCharArray());
	}

	public JSONArray getApps() throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("Fields", "Name"); //$NON-NLS-1$ //$NON-NLS-2$
		json.put("Sort", "+Name"); //$NON-NLS-1$ //$NON-NLS-2$

		// Asks for items 0 to 999999 so that every app comes back in one response.
		HttpResponse response = getApps(json, Collections.singletonMap("range", "items=0-999999")); //$NON-NLS-1$ //$NON-NLS-2$
		if (response.isSuccess()) {
			return (JSONArray) response.getResponseBodyAsJSON();
		}
		// A failed search gives an empty array, so hasApp answers false instead of throwing.
		return new JSONArray();
	}

	protected boolean hasApp(String appId) throws IOException, JSONException {
		JSONArray apps = getApps();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			if (appId.equals(app.getString("Id"))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	private JSONObject getDefaultApp() throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("Fields", "Id"); //$NON-NLS-1$ //$NON-NLS-2$
		json.put("Filter", "tags=" + DEFAULT_TAG); //$NON-NLS-1$ //$NON-NLS-2$

		HttpResponse response = getApps(json, null);
		if (response.isSuccess()) {
			JSONArray apps = (JSONArray) response.getResponseBodyAsJSON();
			// When several apps carry the default tag, only the first returned is used.
			if (!apps.isEmpty()) {
				return apps.getJSONObject(0);
			}
		}
		return null;
	}

	private JSONObject createApp(String name, JSONObject attributes) throws IOException, JSONException {
		String url = m_authProvider.getServer() + "/api/V2/Apps"; //$NON-NLS-1$
		Map<String, String> headers = m_authProvider.getAuthorizationHeader();
		headers.put("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject body = new JSONObject();
		body.put("Name", name); //$NON-NLS-1$
		body.put("Attributes", attributes); //$NON-NLS-1$
		HttpResponse response = m_httpClient.post(url, headers, body.write().toCharArray());
		if (response.isSuccess()) {
			return (JSONObject) response.getResponseBodyAsJSON();
		}

		String error = Messages.getMessage("err.create.app", name); //$NON-NLS-1$
		int status = response.getResponseCode();
		if (status == 409) {
			// A 409 is raised as HttpRetryException so createDefaultApp can tell a name conflict
			// apart. Every other failure is a plain IOException and is not retried.
			throw new HttpRetryException(error, status);
		}

		throw new IOException(error);
	}

	public JSONObject createApp(String name) throws IOException, JSONException {
		return createApp(name, new JSONObject());
	}

	@SuppressSecurityTrace
	private JSONObject createDefaultApp(String name) throws IOException, JSONException {
		String appName = name;
		JSONArray tags = new JSONArray();
		tags.put(DEFAULT_TAG);
		JSONObject attributes = new JSONObject();
		attributes.put("tags", tags); //$NON-NLS-1$
		
		// On a name conflict, retry with a numbered app name, up to 10 times
		for (int i = 0; true; i++) {
			try {
				return createApp(appName, attributes);
			} catch (HttpRetryException e) {
				// After a conflict, any app already carrying the default tag is returned instead
				// of creating another one.
				JSONObject app = getDefaultApp();
				if (app != null) {
					return app;
				} else if (i == 10) {
					throw e;
				} else {
					appName = name + (i + 1);
				}
			}
		}
	}

	public String initDefaultApp(String name) throws IOException, JSONException {
		String env = m_authProvider.getApiEnvironment();
		// A null environment skips the default-app lookup entirely.
		if (env != null && "SCX".equalsIgnoreCase(env)) { //$NON-NLS-1$
			JSONObject app = getDefaultApp();
			if (app == null) {
				app = createDefaultApp(name);
			}
			// Only the SCX environment replaces the app id. Elsewhere the id stays "0" or whatever
			// setAppId stored.
			m_appID = app.getString("Id"); //$NON-NLS-1$
		}
		return m_appID;
	}
}
