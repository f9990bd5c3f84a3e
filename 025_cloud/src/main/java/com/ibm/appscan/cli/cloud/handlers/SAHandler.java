package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IConsole;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.IOException;
import java.net.HttpRetryException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;


/**
 * A handler class to do the dirty work of actually communicating with the server
 */
public class SAHandler implements SaaSConstants
{
	private static final String DEFAULT_RESULTS_FILE = "appscan_results";
	private static final String DEFAULT_TAG = "default";
	//ID for the application to associate the scan with
	String m_appID = "0";
	protected IProgress m_progress;
	protected AuthenticationProvider m_authProvider;
	private HttpClient m_httpClient = null;
	/**
	 * Holds the most recent response; setDownloadLocation reads its Content-Disposition header, so
	 * it must run right after the download request and before any other request on this handler.
	 */
	private HttpResponse m_response = null;
	/**
	 * Collects every page fetched by getApps for the life of this handler and is not reset between
	 * calls, so a second getApps call appends to the first result.
	 */
	public JSONArray m_applicationArray;
	public SAHandler()
	{ 
		m_authProvider = AuthenticationProvider.getInstance();
		m_applicationArray = new JSONArray();
		m_httpClient = new HttpClient();
	}
	
	/**
	 * With no adapter set, a new NullProgress is returned so status calls never hit null; their
	 * messages are then dropped.
	 */
	public IProgress getProgressAdapter(){
		if (m_progress == null){
			return new NullProgress();
		}
		return m_progress;
	}
	
	public void setProgressAdapter(IProgress progress){
		m_progress = progress;
	}
	
	
	/** 
	 * All the information about a specific scan.
	 * @param scanId	Scan id 
	 * @return 	JSONObject with all of the scan data
	 * @throws IOException  
	 * @throws JSONException  
	 */
	public JSONObject getScanDetails(String scanId) throws IOException, JSONException
	{	
				   
		// %24 and %20 are the URL encodings of '$' and space, giving an OData query of the form
		// $filter=Id eq <scanId>; only the first item found is returned.
		String request_url = new StringBuilder().append(m_authProvider.getServer()).append("/api/v4/Scans").append("?%24filter=Id%20eq%20").append(scanId).toString();  
		
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();
		m_response = m_httpClient.get(request_url, request_headers, null);
		
		// 200 and 201 are treated as success; a 400 response is reported as an invalid job id.

		if (m_response.getResponseCode() == 200 || m_response.getResponseCode() == 201)
		{
			JSONObject res = (JSONObject) m_response.getResponseBodyAsJSON();
			JSONObject result = res.getJSONArray("Items").getJSONObject(0);
			return result;
		}else if(m_response.getResponseCode() == 400){
			getProgressAdapter().setStatus(new Message(4, Messages.getMessage("err.invalid.jobid")));//$NON-NLS-1$
		}
		// Any code other than 200, 201 or 400 gives null with no status message.
		return null;
		
	}

	public JSONArtifact getScanList() throws IOException, JSONException
	{		
		String request_url =  m_authProvider.getServer() + "/api/v4/Scans";			
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader();
		m_response = m_httpClient.get(request_url, request_headers, null);
		
		// Only 200 counts as success; every other code gives null.
		if (m_response.getResponseCode() == 200)
			return m_response.getResponseBodyAsJSON();
		else 
			return null;
	}

	/** 
	 * Submits a package of SAST files to be scanned on the server and starts the scan executing
	 * @param fileId - AppScan ID associated with zipped up source files for the scan to be run on
	 * @param scanName - Name that is to be associated with the scan	
	 * @param emailNotification - true if an email should be sent upon completion of the scan
	 * @param locale - locale in which to return any locale dependent data
	 * @return JSONObject returned by the server for the created scan, or null on failure
	 * @throws IOException  
	 * @throws JSONException
	 */
	public JSONObject createAndExecuteSastScan(String fileId, String scanName, String emailNotification, String locale, String personal, String comment,boolean interventionDisabled) throws IOException, JSONException
	{
		String url = m_authProvider.getServer() + "/api/v4/Scans/Sast";
		return createAndExecuteScan(url, fileId, scanName, emailNotification, locale, personal, comment, interventionDisabled);
	}
	
	/**
	 * Submits an SCA package to be scanned on the server and starts the scan executing
	 * 
	 * @param fileId - AppScan ID associated with zipped up source files for the scan to be run on
	 * @param scanName - Name that is to be associated with the scan
	 * @param emailNotification - true if an email should be sent upon completion of the scan
	 * @param locale - locale in which to return any locale dependent data
	 * @return JSONObject returned by the server for the created scan, or null on failure
	 * @throws IOException  
	 * @throws JSONException
	 */
	public JSONObject createAndExecuteScaScan(String fileId, String scanName, String emailNotification, String locale, String personal, String comment,boolean interventionDisabled) throws IOException, JSONException
	{	
		String url = m_authProvider.getServer() + "/api/v4/Scans/Sca";
		return createAndExecuteScan(url, fileId, scanName, emailNotification, locale, personal, comment, interventionDisabled);
	}

	/**
	 * Shared body of the SAST and SCA submissions, which differ only in the endpoint URL.
	 */
	private JSONObject createAndExecuteScan(String url, String fileId, String scanName, String emailNotification, String locale, String personal, String comment, boolean interventionDisabled) throws IOException, JSONException
	{
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader(); 
		request_headers.put("Content-Type", "application/json");
		JSONObject payload = new JSONObject();
		payload.put("AppId", m_appID);
		payload.put("ApplicationFileId", fileId);
		payload.put("ScanName", scanName);
		// Both flags arrive as strings; Boolean.parseBoolean turns anything other than "true" in
		// any case, including null, into false.
		payload.put("EnableMailNotification", Boolean.parseBoolean(emailNotification));
		payload.put("Locale", locale);
		payload.put("Personal", Boolean.parseBoolean(personal));
		payload.put("Execute", true);
		payload.put("ClientType", new String(SystemUtil.getClientType()));
		payload.put("FullyAutomatic", interventionDisabled);
		payload.put("IncludeBusinessLogicTesting", SystemUtil.isBusinessLogicEnabled());
		// The comment key is left out of the payload when no comment was given.
		if(comment != null){
			payload.put("comment", comment);
		}
		m_response = m_httpClient.post(url, request_headers, payload.toString().toCharArray());
		// The body is parsed before the success check so that a failure body can supply the
		// server's Message.
		JSONObject json = (JSONObject) m_response.getResponseBodyAsJSON();
		if(m_response.isSuccess())
			return json;
		// The server's formatted Message is preferred; otherwise a generic message with the scan
		// name and status code is reported.
		if(json!= null && json.has("Message")) //$NON-NLS-1$		
			getProgressAdapter().setStatus(new Message(4, getFormattedMessage(json)));
		else
			getProgressAdapter().setStatus(new Message(4, Messages.getMessage("err.submit.failed", scanName, m_response.getResponseCode())));
		return null;
	}

	/**
	 * Example: Message "Scan {0} failed: {1}" with FormatParams ["a","b"] gives "Scan a failed:
	 * b". Placeholders without a parameter are left in place, and replaceAll reads '$' or '\' in a
	 * parameter as a group reference or escape.
	 */
	protected String getFormattedMessage(JSONObject json) throws JSONException {
		String message =  json.getString("Message"); //$NON-NLS-1$
		JSONArray arrayObject = json.optJSONArray("FormatParams");//$NON-NLS-1$
		if(arrayObject!=null){			
			for(int i = 0; i < arrayObject.length();++i){
				message = message.replaceAll("\\{" + i +"\\}", arrayObject.get(i).toString());	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return message;
	}
	
	/**	 	 
	 * Deletes a scan on the server	
	 * @param scanId id of the scan to be deleted
	 * @return http response code
	 * @throws IOException  */
	public int deleteScan(String scanId) throws IOException
	{
		String request_url = m_authProvider.getServer() + String.format("/api/v4/Scans/%s", scanId);
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader(); 
		
		m_response = m_httpClient.delete(request_url, request_headers, null);
		// The status code is returned as is; the caller decides what counts as success.
		return m_response.getResponseCode();
	}
	
	/** Gets raw results for the scan rather than generating a separate report
	 * @param scanId this is the id of the scan that was used to get the results from
	 * @param type The resulting file type
	 * @param destination Name of the file
	 * @return 	boolean of if the raw results were written or not
	 * @throws IOException  
	 * @throws JSONException  */
	@SuppressWarnings("nls")
	protected boolean getRawResult(String scanId, String type, File destination) throws IOException, JSONException
	{
		String request_url = null;
		String executionId = null;
		
		// The scan id lists the scan's executions; only the first execution's Id is used below.
		request_url = m_authProvider.getServer() + String.format("/api/v4/Scans/Executions/%s", scanId);
		Map<String, String> request_headers = m_authProvider.getAuthorizationHeader(); 
		// The same header map is reused for both GET requests.
		request_headers.put("Content-Length", "0"); //$NON-NLS-1$
		m_response = m_httpClient.get(request_url, request_headers, null); 
		
		if (m_response.getResponseCode() == 200)
		{
			JSONArray data = (JSONArray) m_response.getResponseBodyAsJSON();
			executionId = data.getJSONObject(0).getString("Id");
			request_url = m_authProvider.getServer() + String.format("/api/v4/Scans/ExecutionRawResults/%s", executionId);
			m_response = m_httpClient.get(request_url, request_headers, null);
			if (m_response.getResponseCode() == 200)
			{
				// setDownloadLocation must run while m_response is the raw-results response,
				// because it takes the file name from that response's Content-Disposition header.
				m_response.getResponseBodyAsFile(setDownloadLocation(destination, type));								
				if(destination.exists()){
					IConsole console = CommonCLICore.getIOConsole();
		            console.println(Messages.getMessage("job.getresults.success")); //$NON-NLS-1$
		            console.println(Messages.getMessage("job.getresults.location", destination.getCanonicalPath())); //$NON-NLS-1$
					return true;
				}				
			}
			else
				handleBadReportRequest(m_response, null, null);
			// False is also returned, with no message, when the download succeeded but the file is
			// not found.
			return false;
		}
		else
			handleBadReportRequest(m_response, null, null);
		return false;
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
		request_headers.put("Content-Length", "0"); //$NON-NLS-1$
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
						getProgressAdapter().setStatus(new Message(4, Messages.getMessage("job.getreport.unknown.regformat", regulationReportType)));
					}else {
						console.println(Messages.getMessage("err.invalid.jobid")); 
						getProgressAdapter().setStatus(new Message(4, Messages.getMessage("err.invalid.jobid")));
					}					
				}else if(response.getResponseCode() == 403 && object.has("FormatParams") && !object.isNull("FormatParams")) { //$NON-NLS-1$ //$NON-NLS-2$
					// Uses the second FormatParams entry (index 1), so the array needs at least
					// two entries; this case sets the status only and prints nothing to the
					// console.
					getProgressAdapter().setStatus(new Message(4, Messages.getMessage("job.getreport.report.limit.exceeded", object.getJSONArray("FormatParams").getString(1))));
				} else {
				// Otherwise, print the error message that comes from the server
					console.println(object.getString("Message")); 
					getProgressAdapter().setStatus(new Message(4, object.getString("Message")));
				} 
			}
	}
	
	/**
	 * Checks whether the access token has expired
	 * @return true if the access token has expired or could not be checked
	 * @throws IOException if the SSL handshake with the server fails
	 */
	public boolean isTokenExpired() throws IOException {
		// Any IOException other than an SSL handshake failure is reported as status and treated as
		// expired.
		try {
			// check if the access token is expired
			if (m_authProvider.isTokenExpired()) {
				getProgressAdapter().setStatus(new Message(4, com.ibm.appscan.cli.cloud.auth.Messages.getMessage("login.token.expired", new Object[0]))); //$NON-NLS-1$
				return true;
			}
			return false;
	   	} catch (SSLHandshakeException e){
    		// This catch must stay before the IOException catch: SSLHandshakeException is a
    		// subclass, so the compiler rejects the reverse order.
    		throw new IOException(Messages.getMessage("err.ssl", m_authProvider.getServer()));     		 
    	} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(e));
			return true;
		}
	}
	
	public void setAppId(String id) {
		m_appID = id;
	}
	
	/**
	 * Retrieves apps from the server using the V4 api with the given query parameters.
	 * @return HTTP response
	 * @throws IOException
	 * @throws JSONException 
	 */
	private HttpResponse getAppsV4(String queryParams) throws IOException, JSONException
	{
		String url = m_authProvider.getServer() + "/api/v4/Apps" + queryParams;//$NON-NLS-1$
		Map<String, String> headers = m_authProvider.getAuthorizationHeader();
		headers.put("Content-Type", "application/json");
		return m_httpClient.get(url, headers, null);
	}
	
	/**
	 * Returns a JSONArray of apps associated with the user.  Exactly
	 * which apps those are depends on the user and the server - it may be ALL apps
	 * or only those apps to which the user is assigned.  If the number of apps is 
	 * greater than 5000, multiple requests may be made with different pagination skip parameters until all apps have been fetched.
	 * <p>
	 * Sorting: name<br>
	 * Filters: none<br>
	 * Expands: none<br>
	 * Selects: 'name' and 'id'<br>
	 * Keys: 'id' (used for uniquification)
	 * @return JSONArray of app objects.  Each object contains the app name and id.
	 * @throws IOException
	 * @throws JSONException 
	 */
	
	public JSONArray getApps() throws IOException, JSONException
	{
		// Pages of 5000 apps; getApps appends the skip value to the trailing "skip=" on each call.
		return getApps("?select=Name,Id&orderby=Name&top=5000&count=true&skip=", 0, 1);//$NON-NLS-1$
	}

	/**
	 * Get all the application from the server
	 * @return all the application information in JSONArray form
	 * @throws IOException 
	 * @throws JSONException 
	 */
	private JSONArray getApps(String api_command, int skip, int iter) throws IOException, JSONException 
	{
		// For the second page this gives "...&skip=5000".
		api_command += Integer.toString(skip);
		HttpResponse response = getAppsV4(api_command);

		if(response.isSuccess())
		{
			JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();

			for(int i=0; i < obj.getJSONArray("Items").size(); i++)
				m_applicationArray.add(obj.getJSONArray("Items").get(i));

			// Example: Count 12000 gives requests at skip 0, 5000 and 10000, stopping when 12000 -
			// 15000 < 0. A Count of exactly 5000 still makes a second request at skip 5000. The
			// recursive result is not used, because the shared array already holds it, and a
			// failed later page just ends the fetch. Count must parse as an integer.
			if((Integer.parseInt(obj.getString("Count")) - (5000 * iter)) >= 0)
			{
				getApps("?select=Name,Id&orderby=Name&top=5000&count=true&skip=", skip+5000, iter+1);
			}
			return m_applicationArray;
		}
		// A failed first page gives an empty array, which looks the same as having no apps.
		return new JSONArray();	
	}
	
	/**
	 * Check whether this applicationId is in the application list to associate this scan with	 
	 * @param appId application Id
	 * @return true if application Id is in the application list, otherwise, return false;  
	 * @throws IOException 
	 * @throws JSONException 
	 */
	protected boolean hasApp(String appId) throws IOException, JSONException
	{
		// The whole app list is fetched on every call, and the Id match is exact and
		// case-sensitive.
		JSONArray apps = getApps();
		for (int i=0; i<apps.length();++i) {
			JSONObject app = apps.getJSONObject(i);
			if (appId.equals(app.getString("Id"))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/** Gets default app from the server (if exists)
	 * @return JSONObject for default app, null, if it doesn't exist 
	 * @throws IOException  
	 * @throws JSONException  
	 */
	private JSONObject getDefaultApp() throws IOException, JSONException
	{		
		HttpResponse response = getAppsV4("?select=Name,Id&filter=tags eq '" + DEFAULT_TAG + "'");//$NON-NLS-1$ //$NON-NLS-2$
		if(response.isSuccess())
		{
			JSONObject obj = (JSONObject)response.getResponseBodyAsJSON();
			JSONArray apps = obj.getJSONArray("Items");
			if(!apps.isEmpty())
				return apps.getJSONObject(0);
		}
		return null;
	}
	
	/** 
	 * Creates an AppScan application on the server
	 * @param name - the name of the app
	 * @param attrs - the app attributes
	 * @return JSONObject for the newly created app
	 * @throws IOException  
	 * @throws JSONException  
	 */
	private JSONObject createApp(String name, JSONObject attrs) throws IOException, JSONException
	{
		String url = m_authProvider.getServer()+"/api/v4/Apps";
		Map<String, String> headers = m_authProvider.getAuthorizationHeader();
		headers.put("Content-Type", "application/json");
		JSONObject body = new JSONObject();
		body.put("Name", name);
		body.put("Attributes", attrs);
		HttpResponse response = m_httpClient.post(url, headers, body.write().toCharArray());
		if(response.isSuccess())
			return (JSONObject)response.getResponseBodyAsJSON();
		String error = Messages.getMessage("err.create.app", name);//$NON-NLS-1$
		int status = response.getResponseCode();
		// A 409 is thrown as HttpRetryException so createDefaultApp can tell a name conflict from
		// other failures; every other failure is a plain IOException.
		if (status == 409)
			throw new HttpRetryException(error, status);
		throw new IOException(error);
	}
	
	public JSONObject createApp(String name) throws IOException, JSONException { 
	JSONObject attrs = new JSONObject();
    return createApp(name, attrs);
	}
	/** Creates the default application on the server
	 * @param name - the name of the app
	 * @return JSONObject for the newly created  app
	 * @throws IOException  
	 * @throws JSONException  
	 */
	@SuppressSecurityTrace
	private JSONObject createDefaultApp(String name) throws IOException, JSONException
	{
		String appName = name;
		JSONArray tags = new JSONArray();
		tags.put(DEFAULT_TAG);
		JSONObject attrs = new JSONObject();
		attrs.put("tags", tags);
		// Retry with a numbered name until the default app is found or created, at most 10 retries.
	for (int i = 0;;) {
	try {
		return createApp(appName, attrs);
	} catch (HttpRetryException e) {
		JSONObject app = getDefaultApp();
		if(app != null)
			return app;
		if (i++ == 10)
		throw e;
		appName = name + i;      
               }
		}
	}
	
	/** 
	 * get the default application from the server, if it does not exist, creates and returns one.  If the name is not unique, 
	 * the default application name is re-used with a number appended to the name. For example, if the default app is called 
	 * 'DefaultRoyale', and there is an exsiting application called 'DefaultRoyale', this function respectively suffixes names 
	 * with 1, 2, etc.. until it finds a unique name.
	 * @param name - default app name
	 * @return application Id of the default app
	 * @throws IOException  
	 * @throws JSONException  
	 */
	public String initDefaultApp(String name) throws IOException, JSONException
	{
		String env = m_authProvider.getApiEnvironment();	
		// A default app is looked up or created only when the API environment is SCX, in any case.
		// Otherwise the current m_appID is returned unchanged: "0" unless setAppId was called.
		if(env != null && "SCX".equalsIgnoreCase(env)) {
			JSONObject app = getDefaultApp();
			if(app == null)
				app = createDefaultApp(name);
			// Stored on the handler so later scan submissions use the default app.
			m_appID = app.getString("Id");
		}	
		return m_appID;		
	}
}
