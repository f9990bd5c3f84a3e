/*
 * Accumulates the finding counts shown in a report's root details node, alongside application,
 * project and file names, a version string and a creation time. Each handleFinding call maps the
 * finding's severity to a row (High 0, Medium 1, Low 2, anything else 3) and its confidence to a
 * column (High 0, Medium 1, anything else 2). It then adds one to that cell, adds one to the row's
 * traced count when the finding has a trace, and updates a counter per vulnerability type. The
 * getNum methods only sum rows or cells of these arrays, and nothing here resets them.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.Constants;
import com.ibm.appscan.assessment.processing.VulnCounter;

import java.util.HashMap;

/**
 * 
 * An object that represents the root 'details' node of the DOM
 *
 */
public class DetailsNode {

	/**
	 * Rows are severity and columns are confidence, as chosen in handleFinding; every cell starts
	 * at 0.
	 */
	private int m_counts[][] = new int[4][3];
	/**
	 * Per-severity count of findings whose trace is non-null, indexed like the rows of m_counts.
	 */
	private int m_countsWithTrace[] = new int[4];
	/**
	 * Keyed by the vulnerability type string; entries are created lazily by incrementVulnCounter.
	 */
	private HashMap<String, VulnCounter> m_vulnCounters = new HashMap<String, VulnCounter>();
	private String m_app;
	private String m_project;
	private String m_application_file;
	private String m_project_file;
	private String m_version = "1.0"; //$NON-NLS-1$
	private long m_time = 0;
	
	public void setVersion(String version) {
		m_version = version;
	}
	
	public HashMap<String, VulnCounter> getVulnCounters() {
		return m_vulnCounters;
	}
	
	public int[][] getCounts(){
		return m_counts;
	}
	
	/**
	 * The string comparisons are exact and case-sensitive, so "high" lands in row 3. Severity and
	 * confidence must not be null, because equals is called on them.
	 */
	public void handleFinding(Finding f){
		int sev = 0;
		int con = 0;
	
		
		// Update counters
		
		if(f.getData().getSeverity().equals("High")) //$NON-NLS-1$
		{
			sev = 0;
		}
		else if(f.getData().getSeverity().equals("Medium")) //$NON-NLS-1$
		{
			sev = 1;
		}
		else if(f.getData().getSeverity().equals("Low")) //$NON-NLS-1$
		{
			sev = 2;
		}
		else
		{
			// Any other severity, such as "Info", goes to row 3, which the getNumInfo methods
			// read.
			sev = 3;
		}
		

		if(f.getData().getConfidence().equals("High")) //$NON-NLS-1$
		{
			con = 0;
		}
		else if(f.getData().getConfidence().equals("Medium")) //$NON-NLS-1$
		{
			con = 1;
		}
		else
		{
			// Low, Unknown and any other confidence share column 2.
			con = 2;
		}
		m_counts[sev][con] += 1;
		
		if(f.getTrace()!=null)
		{
			m_countsWithTrace[sev] += 1;
		}
		
		// Handle vulnerability types
		incrementVulnCounter(f);
	}

	/**
	 * A type seen for the first time gets a new counter before the severity check. So a severity
	 * matching none of the three constants still creates an entry but increments nothing.
	 */
	private void incrementVulnCounter(Finding f) {
		if(!getVulnCounters().containsKey(f.getData().getVuln_type()))
		{
			getVulnCounters().put(f.getData().getVuln_type(), new VulnCounter(f.getData().getVuln_type()));
		}
		
		if(f.getData().getSeverity().equals(Constants.SEVERITY.High.toString())){
			getVulnCounters().get(f.getData().getVuln_type()).incrementHigh();
		}
		else if(f.getData().getSeverity().equals(Constants.SEVERITY.Medium.toString())){
			getVulnCounters().get(f.getData().getVuln_type()).incrementMedium();
		}
		else if(f.getData().getSeverity().equals(Constants.SEVERITY.Low.toString())){
			getVulnCounters().get(f.getData().getVuln_type()).incrementLow();
		}
	}
	
	public String getVersion() {
		return m_version;
	}
	
	public String getApplication(){
		return m_app;
	}
	
	public void setApplication(String app)
	{
		m_app = app;
	}
	
	public String getProject(){
		return m_project;
	}
	
	public void setProject(String project)
	{
		m_project = project;
	}
	
	public String getApplicationFile() {
		return m_application_file;
	}
	
	public void setApplicationFile(String file)
	{
		m_application_file = file;
	}

	public String getProjectFile() {
		return m_project_file;
	}
	
	public void setProjectFile(String file)
	{
		m_project_file = file;
	}
	
	/**
	 * Sums all twelve cells, info row included. For example, two High/High findings and one
	 * Info/Low finding give 3.
	 */
	public int getNumFindings(){
		int ret = 0;
		for(int x = 0; x < 4; x++) {
			for(int y = 0; y < 3; y++) {
				ret += m_counts[x][y];
			}
		}
		return ret;
	}
	
	public int getNumFindingsWithTrace(){
		int total = 0;
		for(int t: m_countsWithTrace)
		{
			total += t;
		}
		return total;
	}
	
	/**
	 * Row 3 holds every severity other than High, Medium and Low.
	 */
	public int getNumInfoFindings(){
		int ret = 0;
		for(int y = 0; y < 3; y++) {
			ret += m_counts[3][y];
		}
		return ret;
	}
	
	public int getNumInfoFindingsWithTrace(){
		return m_countsWithTrace[3];
	}

	
	public int getNumLowFindings(){
		int ret = 0;
		for(int y = 0; y < 3; y++) {
			ret += m_counts[2][y];
		}
		return ret;
	}

	
	public int getNumLowFindingsWithTrace(){
		return m_countsWithTrace[2];
	}

	
	public int getNumMediumFindings(){
		int ret = 0;
		for(int y = 0; y < 3; y++) {
			ret += m_counts[1][y];
		}
		return ret;
	}

	
	public int getNumMediumFindingsWithTrace(){
		return m_countsWithTrace[1];
	}

	
	public int getNumHighFindings(){
		int ret = 0;
		for(int y = 0; y < 3; y++) {
			ret += m_counts[0][y];
		}
		return ret;
	}

	
	public int getNumHighFindingsWithTrace(){
		return m_countsWithTrace[0];
	}

	public void setTimeCreated(long time) {
		m_time  = time;
	}
	
	public long getTimeCreated() {
		return m_time;
	}

}
