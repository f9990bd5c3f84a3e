/*
 * Downloads the report of one analysis job to a local file or folder. getResult normalizes the job
 * id and picks a route. The V2 route (doGetResult) accepts html or zip and leaves the download to
 * the inherited getReport. The V1 route (doV1GetResult) accepts html, zip or pdf, sends a POST to
 * DownloadReport and saves the reply through executeRequest. Both routes default the destination
 * to the working directory and check its last path segment before sending anything. executeRequest
 * reads m_type and m_destination, so doV1GetResult must set both first. The V1 route never
 * overwrites an existing file; it appends a counter to the name.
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
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * GetResultHandler class
 */
public class GetResultHandler extends SAHandler {

	/**
	 * Report types are matched against these names ignoring case.
	 */
	public static final String HTML_TYPE = "html";
	public static final String PDF_TYPE = "pdf";
	public static final String ZIP_TYPE = "zip";
	public static final String COMPLIANCE_PDF_TYPE = "CompliancePdf";
	
	/**
	 * This is the base name used when the destination is a folder and the reply names no file; the
	 * type becomes the extension, as in "appscan-results.zip".
	 */
	private static final String DEFAULT_RESULTS_FILE = "appscan-results";
	
	/**
	 * These three fields are set by doV1GetResult and read by executeRequest, so one handler
	 * instance reused for another call overwrites them.
	 */
	private String m_server = null;
	private String m_type = null;
	private String m_destination = null;
	
	private IProgress m_progress = new ProgressAdapter();
	
	/**
	 * The shared provider instance supplies the server, API environment and token for the V1
	 * request.
	 */
	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();

	
	public void getResult(String scanId, String type, String destination) throws AppScanException
	{
		
		// The id is normalized before either route uses it. An AppScanException from getCleanUuid
		// goes to the caller of getResult.
		scanId = StringUtil.getCleanUuid(scanId);
		
		if (shouldUseV2APIs())
		{
			// Get results using V2 APIs
			doGetResult(scanId, type, destination);
		}
		else
		{
			// Get results using V1 APIs
			doV1GetResult(scanId, type, destination);
		}
	}
	
	/**
	 * The V1 route. Errors are reported through m_progress, and this method throws nothing.
	 */
	private void doV1GetResult(String scanId, String type, String destination) {

		try {
			// check if the token has expired
			if (m_authProvider.isTokenExpired()) {
				return;
			}
		} catch (IOException e) {
			// An IOException from the token check is reported, but the method does not return, so
			// the download is still attempted.
			m_progress.setStatus(new Message(e));
		}

		// set the Cloud API Environment
		String apiEnvironment = m_authProvider.getApiEnvironment();

		// set the server url
		m_server = m_authProvider.getServer();

		// A null type means html. Matching ignores case, and the lowercase constant is what is
		// stored, so "PDF" becomes "pdf".
		if (type == null || type.equalsIgnoreCase(HTML_TYPE)) {
			m_type = HTML_TYPE;
		} else if (type.equalsIgnoreCase(ZIP_TYPE)) {
			m_type = ZIP_TYPE;
		} else if (type.equalsIgnoreCase(PDF_TYPE)) {
			m_type = PDF_TYPE;
		} else {
			// Any other value, for example "xml", is reported as an unknown type and nothing is
			// requested.
			String msg = Messages.getMessage("job.getresults.unknown.type", type);
			m_progress.setStatus(new Message(Message.ERROR, msg));
			return;
		}
		// set the destination file path
		if (destination != null) {
			m_destination = destination;
		} else {
			// With no destination given, the report goes into the current working directory.
			m_destination = System.getProperty("user.dir");
		}
		
		// Only the last path segment is checked; for "/tmp/out/report.html" that is "report.html".
		String fileName = new File(m_destination).getName();
		// check if the file is valid before sending the request
		if (!FileUtil.isValidFilename(fileName)) {

			Message message = new Message(Message.ERROR, Messages.getMessage("err.invalid.characters",
					fileName));
			m_progress.setStatus(message);
			return;
		}
		
		// Construct the URL
		String requestUrl = m_server + String.format("/api/%s/StaticAnalyzer/DownloadReport", apiEnvironment) + "/" + scanId + "/"
				+ m_type;

		// Set the request headers
		Map<String, String> headers = new HashMap<String, String>();
		// The POST has no body, so Content-Length is set to 0.
		headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim());
		headers.put("Content-Length", "0");

		// Run a POST request on the given URL
		try {
			executeRequest(requestUrl, headers);
		} catch (IOException e) {
			// An I/O failure reports the generic results error and then the exception; a JSON
			// failure reports only the exception.
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("job.getresults.error")));
			m_progress.setStatus(new Message(e));
		} catch (JSONException e) {
			m_progress.setStatus(new Message(e));
		}

	}
	
	private void executeRequest(String requestUrl, Map<String, String> headerProperties)
			throws IOException, JSONException {

		HttpClient httpClient = new HttpClient();

		// A null body is passed, which matches the Content-Length of 0 set by the caller.
		HttpResponse response = httpClient.post(requestUrl, headerProperties, null);
		if (response.isSuccess()) {
			File targetFile = new File(m_destination);
			// A folder destination needs a file name, which comes from the Content-Disposition
			// header or from the default name.
			if (targetFile.isDirectory()) {
				// user wants to put the results in a folder but didn't specify a
				// name for  the result files, we need to get the results name from the
				// 'Content-Disposition' header.  We'll fall back to 'appscan-results.<type>'
				// if we can't get it from the headers
				String fileName = null;
				String rawFileName = response.getHeaderField("Content-Disposition");
				if (rawFileName != null && rawFileName.indexOf("=") != -1) {
					// The header is split on "=", and quotes are stripped from the second piece;
					// for example, attachment; filename="scan.zip" gives scan.zip.
					fileName = rawFileName.split("=")[1].replace("\"", "");
				} else {
					fileName = DEFAULT_RESULTS_FILE + "." + m_type;
				}
				// The derived name is combined with the folder through getSanitizedFile rather
				// than by joining strings directly.
				targetFile = PathUtil.getSanitizedFile(m_destination, fileName);
			}
			
			int g = 0;
			String targetPath = targetFile.getCanonicalPath();
			// first check if the file exists and try not to overwrite another file 
			// if it does exist
			while(targetFile.exists()) {
				String extension = "";
				String basePath = targetPath;
				// The extension is everything from the last dot; if no dot appears after index 0,
				// the counter is simply added at the end.
				if (targetPath.lastIndexOf(".")>0) {
					extension = targetPath.substring(targetPath.lastIndexOf("."));
					basePath = targetPath.substring(0,targetPath.lastIndexOf("."));
				} 
				String newLocation = basePath + "("+ ++g +")" + extension;
				targetFile = new File(newLocation);
			}

			response.getResponseBodyAsFile(targetFile);
			// Success is printed only if the file exists after writing, and the printed location
			// includes any counter suffix.
			if (targetFile.exists()) {
				IConsole console = CommonCLICore.getIOConsole();
				console.println(Messages.getMessage("job.getresults.success"));
				console.println(Messages.getMessage("job.getresults.location", targetFile.getCanonicalPath()));
			}

		} else {
			// Process the response content
			JSONObject object = (JSONObject) response.getResponseBodyAsJSON();
			// An error body with "Message": status 400 is reported as an invalid job id, and any
			// other status shows the server's text.
			if (object.has("Message")) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
					// Bad job Id
					m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("err.invalid.jobid")));
				} else {
					m_progress.setStatus(new Message(Message.ERROR, object.getString("Message")));
				}
			} else {
				try {
					// A failed response without "Message" is expected to carry a "JobId", which is
					// printed after normalizing.
					CommonCLICore.getIOConsole().print(StringUtil.getCleanUuid(object.getString("JobId")));
				} catch (AppScanException e) {
					// If that id cannot be normalized, the exception is logged and also printed to
					// the console.
					CommonCLICore.getLogManager().log(new Message(e));
					CommonCLICore.getIOConsole().println(new Message(e));
				}

			}

		}
	}
	/**
	 * The V2 route. It sets a fresh inherited progress adapter and reports through it.
	 */
	private void doGetResult(String scanId, String type, String destination) {
		

		setProgressAdapter(new ProgressAdapter());
		
		if (isTokenExpired())
		{
			return;
		}

		if (type == null)
		{
			type = HTML_TYPE;
		}
		
		// Lowercasing makes the later equalsIgnoreCase checks redundant, but it also fixes the
		// form that is passed to getReport.
		type = type.toLowerCase();
		
		// Only html and zip pass on this route; "PDF" becomes "pdf" and is rejected as unknown,
		// although the V1 route accepts it.
		if ((!type.equalsIgnoreCase(HTML_TYPE) && !type.equalsIgnoreCase(ZIP_TYPE)))
		{
			getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.getresults.unknown.type", type)));
			return;
		}
		
		// set the destination file path
		if (destination != null) {
			m_destination = destination;
		} else {
			m_destination = System.getProperty("user.dir");
		}
		
		// As on the V1 route, only the last path segment of the destination is checked before any
		// request is made.
		String fileName = new File(m_destination).getName();
		// check if the file is valid before sending the request
		if (!FileUtil.isValidFilename(fileName)) {

			Message message = new Message(Message.ERROR, Messages.getMessage("err.invalid.characters",
					fileName));
			getProgressAdapter().setStatus(message);
			return;
		}

		File dest = new File(m_destination);

		try {
			
			// A false result from getReport gives the generic results error; exceptions are
			// handled below.
			if (!getReport(scanId, type, dest))
			{
				getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.getresults.error")));
			}
			
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message(Message.ERROR, Messages.getMessage("job.getresults.error")));
			getProgressAdapter().setStatus(new Message(e));
		} catch (JSONException e) {
			getProgressAdapter().setStatus(new Message(e));
		}

	}
}
