package com.ibm.appscan.cli.cloud.handlers;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.cloud.reports.IReportConfig;
import com.ibm.appscan.cli.cloud.reports.SecurityReport;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.json.JSONException;

/**
 * Validates the get_report inputs, queues a report job, polls it until it is ready, then downloads
 * the file. Invalid optional inputs fall back to defaults with a warning rather than stopping the
 * run.
 */
public class GetReportHandler extends SAHandler {
	
	// The desired scope - application or scan
	private String m_scope = null;
	// The report type - issues, security, regulation or license
	private String m_type = null;
	// The desired format - pdf, html, xml, csv
	private String m_format = null;
	// Holds the desired save location, defaults to current directory
	private File m_destination = null;
	// Contains the title, if none is specified, default value is set
	private String m_reportTitle = "AppScan Security Report";
	// Contains the locale, if none is specified, default value is set
	private String m_reportLocale = "en";
	// Contains the Regulation Report Type, Defaults to null
	private String m_regReportType = null;
	private boolean m_applyPolicies = false;

	/**
	 * These stay true unless execute turns them off. getResult does not reset them.
	 */
	private boolean m_tableOfContent = true;
	private boolean m_summary = true;
	
	private static final String REG_REPORT_PATTERN = "^[a-zA-z0-9_]*$";
	private static final String REPORT_TITLE_PATTERN = "^[a-zA-z0-9_\\s]*$";
	private static final String REPORT_LOCALE_PATTERN = "^[a-zA-z_]*$";
	// The valid report type arrays
	private static final String[] REPORT_TYPES = {"issues", "security", "regulation","license"};
	// The valid report scope types
	private static final String[] REPORT_SCOPES = {"application", "scan"};
	// The valid report format types
	private static final String[] REPORT_FORMATS = {"pdf", "html", "xml", "csv"};
	// AppScan server authentication check object
	private AuthenticationProvider m_authProvider = AuthenticationProvider.getInstance();

	/**
	 * Sets whether policies are applied to the report
	 * 
	 * @param applyPolicies
	 */
	public void setApplyPolicies(boolean applyPolicies) {
		this.m_applyPolicies = applyPolicies;
	}
	
	/**
	 * Validates a string against a regex pattern
	 * 
	 * @param stringToValidate - given string 
	 * @param pattern - regex pattern string
	 * @return boolean - True if valid after regex check, else False
	 */
	private boolean validateString(String stringToValidate, String pattern)
	{
		return (stringToValidate.matches(pattern));
	}
	
	public void setTableOfContent(boolean tableOfContent) {
		this.m_tableOfContent = tableOfContent;
	}
	
	public void setSummary(boolean summary) {
		this.m_summary = summary;
	}

	/**
	 * Makes calls to other methods to validate parameters and get report
	 * 
	 * @param scanId
	 * @param reportType
	 * @param reportScope
	 * @param saveLocation
	 * @param reportFormat
	 * @param regReportType
	 * @param reportTitle 
	 * @param reportLocale 
	 * @throws AppScanException
	 * @throws JSONException
	 */
	public void getResult(String scanId, String reportType, String reportScope, String saveLocation, String reportFormat, String regReportType, String reportTitle, String reportLocale) throws AppScanException, JSONException {
		setProgressAdapter(new ProgressAdapter());
		scanId = StringUtil.getCleanUuid(scanId);
		// The checks run in order and short-circuit. An expired token stops the run before the
		// scope or format are examined, and a bad scope stops it before the format. When any check
		// fails, only a status message is produced.
		if(validateAuthentication()
				&& validateAndSetReportScope(reportScope)
				&& validateAndSetReportFormat(reportType, reportFormat))
		{
			
			// Title, locale and destination are reassigned on every call, so values from an
			// earlier call never carry over.
			m_reportTitle = reportTitle != null ? validateAndSetReportTitle(reportTitle) : "AppScan Security Report";
			
			m_reportLocale = reportLocale != null ? validateAndSetReportLocale(reportLocale) : "en";
			
			m_destination = saveLocation != null ? validateAndSetDestination(saveLocation) : new File(System.getProperty("user.dir"));
			
			m_regReportType = regReportType != null ? validateAndSetRegulationReportType(regReportType) : null;
			
			// An unknown type stops the run; validateAndSetReportType has reported it. The issues
			// check in validateAndSetReportFormat has already used the raw value.
			m_type = reportType != null ? validateAndSetReportType(reportType) : null;
			if (m_type == null)
				return;
			
			IReportConfig reportJSONOptions = new SecurityReport(m_format, m_applyPolicies, m_reportTitle, m_reportLocale, m_regReportType, m_type, m_tableOfContent, m_summary);
			
			// Replace a mismatched file extension with the report format
			if((!FileUtil.getFileExtension(m_destination).isEmpty())
					&& (! FileUtil.getFileExtension(m_destination).equals(reportJSONOptions.getFormat())))
			{
				this.m_destination = new File(m_destination.getPath().substring(0,m_destination.getPath().length() - FileUtil.getFileExtension(m_destination).length()) + reportJSONOptions.getFormat());
			}
			
			try{
				// A null job id is turned into an IOException so it is reported the same way as
				// other job errors.
				String reportJobID = queueReportJob(scanId, m_type, m_scope, reportJSONOptions.options().toString(), m_regReportType);
				if (reportJobID == null)
					throw new IOException(Messages.getMessage("err.report.id.null"));
				processReportJob(reportJobID, reportJSONOptions);
			}
			catch(IOException | JSONException e){
				getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.error", e.getMessage())));
			}
		}	
	}

	/**
	 * @param reportJobID
	 * @param reportConfig
	 * @throws IOException
	 * @throws JSONException 
	 */
	private void processReportJob(String reportJobID, IReportConfig reportConfig) throws IOException, JSONException {
		ReportHandler reportUtil = new ReportHandler();
		
		getProgressAdapter().setStatus(new Message (1, Messages.getMessage("job.getreport.queuesuccess", reportJobID)));
		getProgressAdapter().setStatus(new Message (1, Messages.getMessage("job.getreport.waiting")));
		
		String jobStatus = null;
		boolean generationFailed = false;
		// Allows at most 30 status checks 10 seconds apart, about 5 minutes in total.
		int loop = 30;
		int timeToSleep = 10000; // 10 seconds between status checks
		
		for (int i=0; i<loop; i++) {
			try {
				jobStatus = reportUtil.getReportStatus(reportJobID).get("Status").toString();
				
				switch (jobStatus.toUpperCase()) {
					case "READY":
						// Setting i to loop ends the for loop once this break leaves the switch.
						i=loop;
						break;
					case "FAILED":
					case "DELETED":
						generationFailed = true;
						i=loop;
						break;
					default:
						try {
							Thread.sleep(timeToSleep);
						} catch (InterruptedException e) {
							getProgressAdapter().setStatus(new Message (1, "Unable to Sleep"));
						}
						break;
				} 
			} catch (IOException e) {
				getProgressAdapter().setStatus(new Message (1, Messages.getMessage("err.checking.status", e.getMessage()) ));
			}
		}
		
		if (generationFailed)
			throw new IOException(Messages.getMessage("err.report.generation"));
		
		File report = reportUtil.downloadReport(reportJobID, m_destination, reportConfig.getFormat());
		
		if(!report.exists())
			throw new IOException(Messages.getMessage("err.report.download"));
		
		getProgressAdapter().setStatus(new Message (1, Messages.getMessage("job.getreport.success")));
		getProgressAdapter().setStatus(new Message (1, Messages.getMessage("job.getreport.location", report.getCanonicalPath())));
	}
	
	/**
	 * Checks for session token expiration
	 * 
	 * @return boolean (false if token expired)
	 */
	private boolean validateAuthentication() {
		try {
			// A token that is still valid is the only case that returns true.
			return !m_authProvider.isTokenExpired();
		} catch (SSLHandshakeException e) {
			// A handshake failure gets its own message naming the server. Other I/O errors are
			// reported from the exception itself. Both cases return false, so no job is queued.
			getProgressAdapter().setStatus(new Message (4, Messages.getMessage("err.ssl", m_authProvider.getServer())));
			return false;
		} catch (IOException e) {
			getProgressAdapter().setStatus(new Message (e));
			return false;
		}
	}
	
	/**
	 * @param reportScope
	 * @return boolean (true if scope is valid)
	 */
	private boolean validateAndSetReportScope(String reportScope) {
		List <String> validOptions = new ArrayList<String>(Arrays.asList(REPORT_SCOPES));
		
		// The match ignores case, but m_scope keeps the value exactly as the user typed it.
		if (reportScope!=null && validOptions.contains(reportScope.toLowerCase())) {
			this.m_scope = reportScope;
			return true;
		}
		
		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.unknown.scope", reportScope )));
		return false;
	}
	
	/**
	 * Sets the format to json if report type is issues, pdf if no format is given
	 * 
	 * @param reportType
	 * @param reportFormat
	 * @return boolean (true if format is valid)
	 */
	private boolean validateAndSetReportFormat(String reportType, String reportFormat) {
		
		// Issues reports are always requested as json
		if("issues".equalsIgnoreCase(reportType)){
			this.m_format = "json";
			return true;
		}
		
		if (reportFormat == null)
		{
			this.m_format = "pdf";
			return true;
		}
		
		List <String> validOptions = new ArrayList<String>(Arrays.asList(REPORT_FORMATS));
		if (validOptions.contains(reportFormat.toLowerCase())) {
			// The case-insensitive match keeps the user's original casing in m_format.
			this.m_format = reportFormat;
			return true;
		}
		
		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.unknown.format", reportFormat )));
		return false;	
	}
	
	/**
	 * If invalid regulatory report id is passed, an error is displayed and returns null
	 * 
	 * @param regReportType
	 * @return regulation report ID
	 */
	private String validateAndSetRegulationReportType(String regReportType) {
		if (regReportType != null && validateString(regReportType, REG_REPORT_PATTERN))
			return regReportType;

		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.unknown.regformat", regReportType)));
		// An invalid regulation type produces a warning and a null value. The report is still
		// requested, without a regulation type.
		return null;
	}
	
	/**
	 * If invalid title is passed, an error is displayed and AppScan Security Report is set as default
	 * 
	 * @param reportTitle
	 * @return reportTitle
	 */
	private String validateAndSetReportTitle(String reportTitle) {
		// Double quotes are removed before matching. For example, "My Report" (with quotes)
		// becomes My Report, which then passes.
		reportTitle = reportTitle.replace("\"", "");
		if (validateString(reportTitle, REPORT_TITLE_PATTERN))
			return reportTitle;
		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.invalid.reporttitle", reportTitle )));
		return "AppScan Security Report";
	}
	
	/**
	 * If invalid locale is passed, an error is displayed and en is set as default
	 * 
	 * @param reportLocale
	 * @return reportLocale
	 */
	private String validateAndSetReportLocale(String reportLocale) {
		if (validateString(reportLocale, REPORT_LOCALE_PATTERN))
			return reportLocale;
		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.invalid.reportlocale", reportLocale)));
		return "en";
	}
	
	private File validateAndSetDestination(String saveLocation) {
		// Only the last path segment is checked. When it is invalid, the report is saved to the
		// current directory instead.
		this.m_destination = new File(saveLocation);

		if (!FileUtil.isValidFilename(m_destination.getName())) {
			getProgressAdapter().setStatus(new Message (4, Messages.getMessage("err.invalid.characters", saveLocation )));
			return new File(System.getProperty("user.dir")); // if LastSegment is invalid then save in cur directory
		}
		return m_destination;
	}

	/**
	 * If the report type is unknown, an error is displayed and null is returned
	 * 
	 * @param reportType
	 */
	private String validateAndSetReportType(String reportType) {
		List <String> validOptions = new ArrayList<String>(Arrays.asList(REPORT_TYPES));
		if (reportType!=null && validOptions.contains(reportType.toLowerCase())) {
			// Lower-cased, so ISSUES and issues send the same type to the server.
			return reportType.toLowerCase();
		}
		getProgressAdapter().setStatus(new Message (4, Messages.getMessage("job.getreport.unknown.type", reportType )));	
		return null;
	}
}
