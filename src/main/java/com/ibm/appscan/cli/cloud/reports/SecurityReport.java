package com.ibm.appscan.cli.cloud.reports;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.logging.Message;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class is used to request a security report using the configuration options provided by
 * the user.
 * 
 */
public class SecurityReport implements IReportConfig, SaaSConstants 
{
	private String m_format;
	private String m_regulationReportType;
	private String m_reportTitle;
	private String m_reportLocale;
	private boolean m_applyPolicies;
	private boolean m_tableOfContent;
	private boolean m_summary;
	/**
	 * Initialized at declaration so that it already exists when the constructor calls
	 * getReportFormat, which may report a status through it.
	 */
	private IProgress m_progress = new ProgressAdapter(); 
	
	public SecurityReport(String format, boolean applyPolicies, String reportTitle, String reportLocale, String regReportType,
			String reportType, boolean tableOfContent, boolean summary) {
		// Derived from the report type, not always the requested format. For example, ("xml",
		// "regulation") gives "pdf" and ("pdf", "issues") gives "json". A null report type keeps
		// the format as given, and a null format on a regulation report becomes "pdf".
		m_format = getReportFormat(format,reportType);
		m_regulationReportType = regReportType;
		m_applyPolicies = applyPolicies;
		m_reportTitle = reportTitle;
		m_reportLocale = reportLocale;
		m_tableOfContent = tableOfContent;
		m_summary = summary;
	}

	@Override
	public JSONObject options() throws JSONException {
		// The policy object is the top-level result, and the configuration is nested under it as
		// "Configuration".
		JSONObject reportOptions = getPolicyOptions();
		
		// create an empty json
		JSONObject reportConfigOptions = new JSONObject();

		// add config options
		reportConfigOptions.put("Summary", m_summary);
		reportConfigOptions.put("Details", true);
		reportConfigOptions.put("Discussion", true);
		reportConfigOptions.put("Overview", true);
		reportConfigOptions.put("TableOfContent", m_tableOfContent);
		reportConfigOptions.put("Advisories", true);
		reportConfigOptions.put("FixRecommendation", true);
		reportConfigOptions.put("History", true);
		reportConfigOptions.put("Coverage", true);
		reportConfigOptions.put("MinimizeDetails", true);
		reportConfigOptions.put("Articles", true);
		reportConfigOptions.put("ReportFileType", m_format);	
		reportConfigOptions.put("Title", m_reportTitle);
		reportConfigOptions.put("Locale", m_reportLocale);
		reportConfigOptions.put("RegulationReportType", m_regulationReportType);

		// add configuration
		reportOptions.put("Configuration", reportConfigOptions);
		
		return reportOptions;
	}

	@Override
	public String getFormat() throws JSONException {
		return m_format;
	}

	/*
	 * Sets the desired policies to apply: all policies or none.
	 */
	private JSONObject getPolicyOptions() throws JSONException {
		JSONObject policyData = new JSONObject();
		// The boolean maps to the two values sent: "All" when true and "None" when false.
		policyData.put("ApplyPolicies", m_applyPolicies ? "All" : "None");
		return policyData;
	}
	
	/*
	 * Returns the desired report format and display appropriate message to the user if necessary.
	 */
	private String getReportFormat(String format, String reportType){
		//if the report type is an issues report, set it to json
		//and notify the user that the format was changed
		if("issues".equalsIgnoreCase(reportType)) {
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("issues.report.changed.format"))); //$NON-NLS-N$
			// An issues report is checked first, so it returns "json" whatever format was
			// requested.
			return "json";
		}
		
		//Regulation reports only support html and pdf formats.
		if ("regulation".equalsIgnoreCase(reportType) & !"html".equalsIgnoreCase(format) & !"pdf".equalsIgnoreCase(format)) {
			//change the format to pdf and notify the user that the format was changed from the one that was selected
			m_progress.setStatus(new Message(Message.ERROR, Messages.getMessage("regualtion.report.changed.format"))); //$NON-NLS-N$
			return "pdf";
		}
		
		//otherwise keep the requested format
		return format;
	}

}
