package com.ibm.appscan.reporting;

import com.ibm.appscan.common.MessagesBundle;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents the configuration of a report,
 * which may include mandatory or optional fields such as those that appear on the cover page.
 */
public class ReportConfig {

    private String m_scanName;
    private String m_scanFileName;
    private Date m_scanDateTime;
    private IAnalysisResult m_result;
    private String m_baseName;
    /**
     * Taken from the JVM default when the config is created; only a subclass can replace it
     * through setLocale.
     */
    private Locale m_locale = Locale.getDefault();
    private MessagesBundle m_messages = null;
    /**
     * False unless a subclass calls setIsTrial; DefaultReportConfig uses it to drop the sample
     * section.
     */
    private boolean m_isTrial = false;
    /**
     * Hashtable rejects null keys and values, so addExtraParam throws NullPointerException for
     * either; a repeated key replaces the earlier value.
     */
    private Map<String, String> m_extraParams = new Hashtable<String, String>();
    
    /**
     * Create a new report configuration object.
     * @param scanName mandatory: scan name
     * @param scanFileName mandatory: file name used to generate result object
     * @param scanDateTime mandatory: scan date and time
     * @param result an analysis result object
     */
    public ReportConfig(String scanName, String scanFileName, Date scanDateTime, IAnalysisResult result) {
        m_scanName = scanName;
        m_scanFileName = scanFileName;
        m_scanDateTime = scanDateTime;
        m_result = result;
        // The result must not be null, because its output path is read here; the base name is
        // computed once and never refreshed.
        m_baseName = FileUtil.getBaseName(m_result.getAnalysisOutput());
    }

    /** 
     * @return scan name 
     */
    public String getScanName() { return m_scanName; }
    
    /** 
     * @return file name used to generate result object
     */
    public String getScanFileName() { return m_scanFileName; }
    
    /** @return scan date/time or {@code null} */
    public Date getScanDateTime() { return m_scanDateTime; }
    
    /**
     * @return base name of the analysis result output file
     */
    public String getBaseName() {
    	return m_baseName;
    }
    
    /**
     * @return the analysis result
     */
    public IAnalysisResult getResult() {
        return m_result;
    }
    
    /**
     * set locale to generate the report for.
     * @param locale the report locale
     */
    protected void setLocale(Locale locale) {
    	m_locale = locale;
    }

    
    /** @return locale  */
    public Locale getLocale() {
    	return m_locale;
    }
    
    /**
     * Return localized report messages
     * @return messages bundle
     */
    public synchronized MessagesBundle getMessages(){
    	// Runs under the instance lock, so concurrent first calls build one bundle. It uses the
    	// locale current at the first call and is then reused, so setLocale no longer changes
    	// messages after that.
    	if (m_messages == null) {
    		m_messages = new MessagesBundle("com.ibm.appscan.reporting.messages", m_locale, ReportConfig.class.getClassLoader());
    	}
    	return m_messages;
    }
    
    protected void setIsTrial(boolean isTrial){
    	m_isTrial = isTrial;
    }
    
    /**
     * @return {@code true} if application is running in 'Trial' mode<br>
     * {@code false} if application is running in 'Commercial' mode 
     */
    public boolean isTrial()
    {
    	return m_isTrial;
    }
    
    /**
     * @return {@code true} if cover page should be included in report
     */
    public boolean includeCoverPage() { return false; } // disabled by default
    
    /**
     * @return {@code true} if introductory page should be included in report
     */
    public boolean includeIntroduction() { return false; } // disabled by default

    /**
     * @return {@code true} if "table of contents" should be included in report
     */
    public boolean includeTableOfContents() { return false; } // disabled by default

    /**
     * @return {@code true} if executive summary should be included in report
     */
    public boolean includeExecutiveSummary() { return false; } // disabled by default
    
    /**
     * @return {@code true} if all issues should be included in the report
     */
    public boolean includeIssues() { return false; } // disabled by default
    
    /**
     * @return {@code true} if informational issues should be included in the report
     */
    public boolean includeInfoIssues() { return false; } // disabled by default
    
    /**
     * @return {@code true} if recommended fixes section should be included in the report
     */
    public boolean includeFixRecommendations() { return false; } // disabled by default
    
    /**
     * @return {@code true} if advisories section should be included in the report
     */
    public boolean includeAdvisories() { return false; } // disabled by default
    
    /**
     * @return {@code true} if the sample application information should be included in the report
     */
    public boolean includeSample() { return false; } // disabled by default
    
    
    /**
     * Add an extra parameter, specific to a relevant XML template.
     * @param key the parameter name
     * @param value the parameter value
     */
    public void addExtraParam(String key, String value){
    	m_extraParams.put(key, value);
    }
    
    public Map<String, String> getExtraParams()
    {
    	// Returns the live map, not a copy; callers that modify it change this config.
    	return m_extraParams;
    }
}
