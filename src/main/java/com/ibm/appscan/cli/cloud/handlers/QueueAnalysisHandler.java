/*
 * Uploads a scan file ending in .irx or .arsa and queues a static analysis for it, printing the
 * new job ID. queueAnalysis runs fixed steps in order: token expiry check, app ID check in the
 * "SCX" environment, scan name validation, choice of file (given, or the single match found in the
 * working directory), version check, scan name derived from the file name, then submission through
 * the newer or older request path. Each failure sets an error status or prints an error and
 * returns early. The JSON, IO and AppScan exceptions raised by the steps are caught at the end and
 * become status messages.
 */
package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpPart;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.common.utils.StringUtil;
import com.ibm.appscan.common.utils.VersionUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.security.annotation.ValidatorMethod;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Handler for the "Queue an Analysis" use case.
 */
public class QueueAnalysisHandler extends SAHandler {
	
	/**
	 * Default constructor
	 */
	public QueueAnalysisHandler() {
		// m_progress is inherited; this constructor gives each handler its own ProgressAdapter.
		m_progress = new ProgressAdapter();
	}
	
	/**
	 * Package-private hook that replaces the provider used by all later calls, so it must run
	 * before queueAnalysis.
	 */
	void setTestAuthProvider(AuthenticationProvider provider) {
		m_authProvider = provider;
	}
	
	public void queueAnalysis(String scanName, String inputScanFile, String appId) {
		try {
			// Check if the authentication token is expired.
			if (m_authProvider.isTokenExpired()) {
				m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("login.token.expired")));
				return;
			}
			// Only in the "SCX" environment, matched case-insensitively, is an app ID required and
			// checked; elsewhere appId is ignored.
			if ("SCX".equalsIgnoreCase(m_authProvider.getApiEnvironment())) {
				if (appId == null) {
					m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.no.appid")));
					return;
				} else if (!hasApp(appId)) {
					m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.app.not.found", appId)));
					return;
				}
				// The checked ID goes to the inherited setter before any upload.
				setAppId(appId);
			}
			// Validate scan name if given
			if (!isValidScanName(scanName)) {
				return;
			}
					
			File fileToUpload = null;
			
			// Use the given scan file location, if any
			if (inputScanFile == null) {
		        // Find the scan file in the current working directory
				fileToUpload = findScanFile();
			} else if (!inputScanFile.endsWith(".irx") && !inputScanFile.endsWith(".arsa")) {
				Message message = new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.irx.invalid", inputScanFile));
				m_progress.setStatus(message);
				return;
			} else {
				fileToUpload = new File(inputScanFile);
			}
	        
			// A null file means findScanFile already printed an error; versionCheck returns false
			// only when the scan file version must be updated.
			if (fileToUpload != null && versionCheck(fileToUpload)) {
		        if (scanName == null) {
		        	scanName = fileToUpload.getName();
		        	// For example, "Demo.ARSA" becomes "Demo" and "app.irx" becomes "app"; any
		        	// name not ending in .arsa loses four characters, the length of ".irx".
		        	if (scanName.toLowerCase().endsWith(".arsa"))
		        		scanName = scanName.substring(0, scanName.length() - ".arsa".length());
		        	else
		        		scanName = scanName.substring(0, scanName.length() - ".irx".length());
		        }
		        String jobID = null;
		        if (shouldUseV2APIs()) {
		        	jobID = executeRequest(fileToUpload, scanName);
		        } else {
		        	jobID = executeV1Request(fileToUpload, scanName);
		        }
		        if (jobID != null) {
		        	// print, not println, so the job ID is written with no trailing newline.
		        	CommonCLICore.getIOConsole().print(jobID);
		        	return;
		        }
		        // A null job ID from either path is printed to the console, not set as a status.
		        Message error = new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("job.upload.error"));
				CommonCLICore.getIOConsole().println(error);
			}
		} catch (JSONException e) {
			m_progress.setStatus(new Message(e));
		} catch (IOException e) {
			m_progress.setStatus(new Message(e));
		} catch (AppScanException e) {
            m_progress.setStatus(new Message(e));
        }
	}
	
	private String executeRequest(File file, String scanName) throws IOException, JSONException, AppScanException {
		// The file is uploaded first; a null file ID returns null, and no scan is created.
		String fileId = new FileHandler().uploadFile(file);
		if(fileId != null) {
			// When m_appID is the string "0", initDefaultApp is called with the localized default
			// app name before the scan is created.
			if ("0".equals(m_appID)) {
				initDefaultApp(com.ibm.appscan.cli.cloud.Messages.getMessage("default.app"));
			}
			// The locale is sent with '-' in place of '_', e.g. en_US becomes "en-US".
			JSONObject content = createAndExecuteScan(fileId, scanName, "true", Locale.getDefault().toString().replace('_', '-'));
			return content == null ? null : StringUtil.getCleanUuid(content.getString("Id"));
		}
		return null;
	}
		
	private String executeV1Request(File file, String scanName) throws IOException, JSONException, AppScanException {

		
		String apiEnvironment = m_authProvider.getApiEnvironment();
		// The older path posts to ".../StaticAnalyzer/Scan", singular, as a multipart form.
		String request_url = m_authProvider.getServer() + String.format("/api/%s/StaticAnalyzer/Scan", apiEnvironment);
		Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + m_authProvider.getToken().trim());
        headers.put("Connection", "Keep-Alive");
        
        List<HttpPart> parts = new ArrayList<HttpPart>();
        if(scanName != null) {
        	parts.add(new HttpPart("ScanName", scanName));
        } else {
			parts.add(new HttpPart("ScanName", file.getName()));
		}
        parts.add(new HttpPart("Locale", Locale.getDefault().toString().replace('_', '-')));
        // The scan file goes in the "ContentArsa" part, sent as application/zip.
        parts.add(new HttpPart("ContentArsa", file, "application/zip"));
        
        HttpClient httpClient = new HttpClient();
        HttpResponse response = httpClient.postMultipart(request_url, headers, parts);
        
        // Only HTTP 201 counts as success; any other code returns null with no status, so the
        // caller prints the upload error.
        if(response.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
			JSONObject content = (JSONObject) response.getResponseBodyAsJSON();
			// A "Message" key in a 201 body is reported as an error and yields null.
			if(!content.has("Message")) {
				return StringUtil.getCleanUuid(content.getString("JobId"));
			} else {
				m_progress.setStatus(new Message(Message.ERROR, content.getString("Message")));
			}
		}
        
        return null;
	}
	
	/**
	 * Find the .irx file/package in the working directory
	 * 
	 * @return File object for the scan file, or null if no scan file or multiple possible
	 *            scan files are found.
	 */
	private File findScanFile() {
		
		// The search directory is the user.dir system property, the process working directory.
		File currentDir = new File(System.getProperty("user.dir")); //current working directory
        File[] sourceFiles = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Directories are skipped, and the extension match is case-insensitive.
                if(file == null || !file.isFile()){
                    return false;
                }
                String name = file.getName().toLowerCase();
                return name.endsWith(".irx") || name.endsWith(".arsa"); 
            }
        }); 
        // No match and several matches both print an error and return null, so nothing is
        // uploaded.
        if (sourceFiles.length < 1) {
        	Message message = new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.irx.none"));
			CommonCLICore.getIOConsole().println(message);
			return null;
        }
        if (sourceFiles.length > 1) {
        	Message message = new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.irx.multiple"));
			CommonCLICore.getIOConsole().println(message);
			return null;
        }
        return sourceFiles[0];
	}
	
	/**
	 * Check if scan name is a valid file name.
	 * 
	 * @param scanName The scan name.
	 * @return True if valid, false if not.
	 */
	@ValidatorMethod 
	private boolean isValidScanName(String scanName) {		
		// A null name counts as valid; only a given name is checked by
		// WebServiceUtil.isValidFilename.
		if (scanName != null && !WebServiceUtil.isValidFilename(scanName)) {
			Message message = new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.scanName.invalid.chars", scanName));
			m_progress.setStatus(message);
			return false;
		}
		return true;
	}
	
	/**
	 * Check the scan file and local tools versions against the latest version.
	 * @return False if the scan file version must be updated, true otherwise
	 */
	private boolean versionCheck(File scanFile) throws IOException {
		String localVersion = VersionUtil.getLocalToolsVersion();
		String scanVersion = PackageUtil.getVersion(scanFile);
		String serverVersion = VersionUtil.getServerToolsVersion();
		// When any of the three versions is unknown, an error is reported but true is returned, so
		// the upload goes ahead.
		if (scanVersion == null || serverVersion == null || localVersion == null) {
			m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.version.check.failed")));
			//try to continue after error
			return true;
		}

		// For each state, 2 gives a warning and 3 gives an error; any other value gives no
		// message.
		int scanState = VersionUtil.compareWithLatest(scanVersion);
		int localState = VersionUtil.compareWithLatest(localVersion);
		
		if(localState == 2) {
			m_progress.setStatus(new Message(Message.WARNING, com.ibm.appscan.cli.cloud.Messages.getMessage("warn.version.tools.mismatch", VersionUtil.getUtilityDownloadURL())));
		} else if (localState == 3) {
			// A local tools state of 3 reports an error but does not stop the upload; only a scan
			// state of 3 returns false.
			m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.version.tools.mismatch", VersionUtil.getUtilityDownloadURL())));
		}

		if(scanState == 2) {
			m_progress.setStatus(new Message(Message.WARNING, com.ibm.appscan.cli.cloud.Messages.getMessage("warn.version.irx.mismatch", VersionUtil.getUtilityDownloadURL())));
		} else if (scanState == 3) {
			m_progress.setStatus(new Message(Message.ERROR, com.ibm.appscan.cli.cloud.Messages.getMessage("err.version.irx.mismatch", VersionUtil.getUtilityDownloadURL())));
			return false; //the only case versionCheck fails is if the scan file version must be updated
		}

		return true;
	}
}
