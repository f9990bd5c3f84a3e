package com.ibm.appscan.reporting;

import com.ibm.appscan.result.model.IAnalysisResult;

import java.util.Date;

/**
 * This class is a concrete implementation of {@link ReportConfig} supporting most basic fields.
 */
public class DefaultReportConfig extends ReportConfig {
    /**
     * Create default report configuration.
     * @param scanName the scan name
     * @param scanFileName the file name used to generate the result
     * @param scanDateTime the date and time of the scan
     * @param result an analysis result object
     */
    public DefaultReportConfig(String scanName, String scanFileName, Date scanDateTime, IAnalysisResult result) {
        super(scanName, scanFileName, scanDateTime, result);
    }
    
    @Override
    public boolean includeCoverPage() { return true; }

    @Override
    public boolean includeIntroduction() { return true; }

    /**
     * Table of contents and issue list stay off; includeInfoIssues is inherited, so informational
     * issues stay off too.
     */
    @Override
    public boolean includeTableOfContents() { return false; }
    
    @Override
    public boolean includeIssues() { return false; }

    @Override
    public boolean includeExecutiveSummary() { return true; }
    
    @Override
    public boolean includeFixRecommendations() { return true; }
    
    @Override
    public boolean includeAdvisories() { return true; }
    
    /**
     * Sample application information is left out whenever the config is in trial mode, which only
     * a subclass can switch on through setIsTrial.
     */
    @Override
    public boolean includeSample() { return !isTrial(); }
}
