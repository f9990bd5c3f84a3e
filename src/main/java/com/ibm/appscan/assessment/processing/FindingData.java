/*
 * Holds one finding's attributes (site, method, ao, confidence, severity, vuln type, property
 * list, project and optional descriptive text) together with user-modified overrides and a custom
 * flag. Identity rests on four fields: vuln type, display name, modified vuln and site.
 * getHashDetail joins these into a cached string and compareTo orders by them in the same
 * sequence. The hash string is built on first request and kept, so those four fields should be set
 * before getHashDetail is first called.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.diff.model.PropertyCompare;
import com.ibm.appscan.assessment.model.Site;

public class FindingData implements Comparable<FindingData>{
	private Site site;
	private String note;
	private String project_name;
	private String method = "0";
	private String ao = "0";
	private String confidence;
	private String severity;
	private String vuln_type;
	private String propertyList = "";
	private String displayName;
	private String publishDate;
	private String description;
	private String url;
	private String score;
	private String fixResolutionText;
	private String m_custom;
	private String m_modified_severity;
	private String m_modified_confidence;
	private String m_modified_vuln;
	private int	   m_line_count = 0;
	/**
	 * Cache for getHashDetail; stays null until that method first runs and is then never cleared
	 * by any setter.
	 */
	private String m_hash_detail;
	private String id;
	
	public  FindingData(Site site, String method, String ao, 
			String confidence, String severity,
			String vuln_type, String propertyList, 
			String projectName)
	{
		// Delegates with displayName, publishDate, description, url, score and fixResolutionText
		// all null, so hash building and comparison skip the display name for findings built this
		// way.
		this( site, method, ao, 
				confidence, severity,
				vuln_type, propertyList, 
				projectName, null,
				null, null, null,
				null, null);
	}

public  FindingData(Site site, String method, String ao, 
		String confidence, String severity,
		String vuln_type, String propertyList, 
		String projectName, String displayName,
		String publishDate, String description, String url,
		String score, String fixResolutionText)
	{
		this.site = site;
		this.method = method;
		this.ao= ao;
		this.confidence = confidence;
		this.severity = severity;
		this.vuln_type = vuln_type;
		this.propertyList = propertyList;
		this.project_name = projectName;
		this.displayName = displayName;
		this.publishDate = publishDate;
		this.description = description;
		this.url = url;
		this.score = score;
		this.fixResolutionText = fixResolutionText;
	}
	
	/**
	 * Copy constructor; id, custom flag, line count and the cached hash are not copied and keep
	 * their defaults, so the copy rebuilds its hash detail on demand.
	 */
	public FindingData(FindingData fd)
	{
		// The site is duplicated through Site's own copy constructor, so the copy and the original
		// hold separate Site objects.
		this.site = new Site(fd.getSite());
		this.method = fd.getMethod();
		this.ao = fd.getAo();
		this.confidence = fd.getConfidence();
		this.severity = fd.getSeverity();
		this.vuln_type = fd.getVuln_type();
		this.propertyList = fd.getPropertyList();
		this.note = fd.getNote();
		this.displayName = fd.getDisplayName();
		this.publishDate = fd.getPublishDate();
		this.description = fd.getDescription();
		this.url = fd.getUrl();
		this.score = fd.getScore();
		this.fixResolutionText = fd.getFixResolutionText();
		// Modified values and project name go through their setters, which only assign.
		setModifiedConfidence(fd.getModifiedConfidence());
		setModifiedSeverity(fd.getModifiedSeverity());
		setModifiedVuln(fd.getModifiedVuln());
		setProjectName(fd.getProjectName());
	}
	

	/**
	 * @return the site
	 */
	public Site getSite() {
		return site;
	}
	
	public int getLineCount() { return m_line_count; }
	
	public void setLineCount( int count ) { m_line_count = count; }
	
	/**
	 * @param site the site to set
	 */
	public void setSite(Site site) {
		this.site = site;
	}
	
	/**
	 * A null flag reads as false. Otherwise Boolean.parseBoolean applies, so only "true" in any
	 * letter case gives true; "yes" or "1" give false.
	 */
	public boolean isCustom() {
		if( m_custom == null ) {
			return false;
		} else {
			return Boolean.parseBoolean(m_custom);
		}
	}
	
	public void setCustom( String custom ) { m_custom = custom; }

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return the ao
	 */
	public String getAo() {
		return ao;
	}

	/**
	 * @param ao the ao to set
	 */
	public void setAo(String ao) {
		this.ao = ao;
	}

	/**
	 * @return the confidence
	 */
	public String getConfidence() {
		return confidence;
	}

	/**
	 * @param confidence the confidence to set
	 */
	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}

	/**
	 * @return the severity
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(String severity) {
		this.severity = severity;
	}

	/**
	 * @return the vuln_type
	 */
	public String getVuln_type() {
		return vuln_type;
	}

	/**
	 * @param vuln_type the vuln_type to set
	 */
	public void setVuln_type(String vuln_type) {
		this.vuln_type = vuln_type;
	}

	/**
	 * @return the propertyList
	 */
	public String getPropertyList() {
		return propertyList;
	}

	/**
	 * @param propertyList the propertyList to set
	 */
	public void setPropertyList(String propertyList) {
		this.propertyList = propertyList;
	}
	
	public String getId()  { return id; }
	
	public void setId( String id ) { this.id = id; }
	
	public void setModifiedSeverity(String sev) {
		m_modified_severity = sev;
	}
	
	public String getModifiedSeverity() {
		return m_modified_severity;
	}
	
	public void setModifiedConfidence(String con) {
		m_modified_confidence = con;
	}
	
	public String getModifiedConfidence() {
		return m_modified_confidence;
	}
	
	public void setModifiedVuln(String vuln) {
		m_modified_vuln = vuln;
	}
	
	public String getModifiedVuln() {
		return m_modified_vuln;
	}
	
	public void setProjectName( String proj ) {
		project_name = proj;
	}
	
	public String getProjectName() {
		return project_name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getFixResolutionText() {
		return fixResolutionText;
	}

	public void setFixResolutionText(String fixResolutionText) {
		this.fixResolutionText = fixResolutionText;
	}
	
	public String getHashDetail() {

		// Built only once. Later changes to vuln type, display name, modified vuln or site do not
		// alter the returned string. Example: vuln type "XSS", display name null and modified vuln
		// "" give "XSS" followed by the site's hash detail. A null vuln type is appended by
		// StringBuilder as the text "null".
		if ( m_hash_detail == null ) {
			StringBuilder str = new StringBuilder();
			// Append the vulnerability type
			str.append(getVuln_type());
			
			// A null display name adds nothing, while an empty one also adds nothing but for a
			// different reason: it appends an empty string.
			if (getDisplayName() != null) {
				str.append(getDisplayName());
			}
			
			// If there's a modified vulnerability type,
			// include that in hash detail
			if (getModifiedVuln() != null && getModifiedVuln().length() > 0) {
				// An empty modified vuln is skipped here just like a null one, so setting it to ""
				// leaves the hash unchanged.
				str.append(getModifiedVuln());
			}

			// Append the site hash detail
			str.append(getSite().getHashDetail());
			
			// Save issue detail
			m_hash_detail = str.toString();
		}
		
		return m_hash_detail;
	}
	
	/**
	 * Orders by vuln type, then display name, then modified vuln, then site. It returns the first
	 * non-zero result, and 0 only when all four match.
	 */
	@Override
	public int compareTo(FindingData fd) {
		
		int result = 0;
		// The assignment inside the condition keeps PropertyCompare's result, so its sign is
		// returned unchanged when the vuln types differ.
		if( (result = PropertyCompare.compare(getVuln_type(), fd.getVuln_type())) != 0 ) return result;
		
		// For display names, a null sorts before any non-null value. Two nulls fall through to the
		// next field.
		if (getDisplayName() != null && fd.getDisplayName() == null) {
			return 1;
		}
		if (fd.getDisplayName() != null && getDisplayName() == null) {
			return -1;
		}
		if (getDisplayName() != null && fd.getDisplayName() != null) {
			if ( (result = PropertyCompare.compare(getDisplayName(), fd.getDisplayName())) != 0 ) return result;
		}
		
		// Modified vuln uses the same null-first rule. An empty string counts as non-null here, so
		// "" sorts after null, even though both produce the same hash detail.
		if (getModifiedVuln() != null && fd.getModifiedVuln() == null) {
			return 1;
		}
		if (fd.getModifiedVuln() != null && getModifiedVuln() == null) {
			return -1;
		}
		if (getModifiedVuln() != null && fd.getModifiedVuln() != null) {
			if ( (result = PropertyCompare.compare(getModifiedVuln(), fd.getModifiedVuln())) != 0 ) return result;
		}
		
		// The site decides last, and only when vuln type, display name and modified vuln all tie.
		if ( (result = PropertyCompare.compare(getSite(), fd.getSite())) != 0 ) return result;
		
		return 0;
	}

	
}
