/*
 * Abstract base for a finding: its trace, source file path, FindingData, exclusion flag,
 * divergence id, and cached detail text and hash. Constructors either build a FindingData from
 * separate fields or take one in, and each ends with setNote, which may replace data with a fresh
 * copy. getNotGoodTraceReason runs generic checks and then defers to the subclass's
 * isLangSpecificGoodTrace; isGoodTrace is true only when that chain yields null. compareTo and
 * equals go through PropertyCompare on data and then trace. hashCode hashes a separate string of
 * file names, vulnerability type and site fields, and caches its first result, as getDetail does.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.Messages;
import com.ibm.appscan.assessment.diff.model.PropertyCompare;
import com.ibm.appscan.assessment.processing.FindingData;
import com.ibm.appscan.common.HashUtil;
import com.ibm.appscan.common.Language;

import java.io.File;

/**
 * 
 * Base object for all finding
 *
 */
public abstract class Finding implements Comparable<Finding>{

	private Trace trace;
	private String file;
	private FindingData data;
	private boolean m_is_excluded;
	private int m_divergence_id;
	private String m_detail;
	private int m_hash_code = 0;
	
	public Finding(){
		
	}
	
	public Finding(Trace trace, String file, Site site, String note, String method,
			String ao, String confidence, String severity, String vuln_type, String propertyList, String custom, String project_name) {
		if(trace != null)
		{
			this.trace = trace;
		}

		// Uses the eight-field FindingData constructor, so the extended fields such as display
		// name and URL are left to whatever that constructor sets.
		data = new FindingData(site, method, ao, confidence, severity, vuln_type, propertyList, project_name);
		this.file = file;
		// setNote must run after data exists, because it rebuilds data from the object just
		// created.
		setNote(note);
	}

	public Finding(Trace trace, String file, Site site, String note, String method,
			String ao, String confidence, String severity, String vuln_type, String propertyList, String custom, String project_name,
			String displayName, String publishDate, String description, String url, String score, String fixResolutionText) {
		if(trace != null)
		{
			this.trace = trace;
		}

		data = new FindingData(site, method, ao, confidence, severity, vuln_type, propertyList, project_name, displayName, publishDate, description, url, score, fixResolutionText);
		this.file = file;
		setNote(note);
	}

	/**
	 * fd is kept by reference only while note is null. A non-null note makes setNote swap in a new
	 * FindingData, so the caller's fd never sees the note.
	 */
	public Finding(Trace trace, String file, String note, String custom, FindingData fd) {
		if(trace != null)
		{
			this.trace = trace;
		}

		data = fd;
		this.file = file;
		setNote(note);
	}
	
	/**
	 * Deep copy: the Site and Trace are rebuilt with their copy constructors. The divergence id
	 * and the cached detail and hash are not copied, so the copy starts at 0 and recomputes them
	 * on demand.
	 */
	public Finding(Finding finding) {
		data = new FindingData(new Site(finding.getData().getSite()), 
				finding.getData().getMethod(), 
				finding.getData().getAo(), 
				finding.getData().getConfidence(), 
				finding.getData().getSeverity(), 
				finding.getData().getVuln_type(), 
				finding.getData().getPropertyList(), 
				finding.getData().getProjectName(), 
				finding.getData().getDisplayName(), 
				finding.getData().getPublishDate(), 
				finding.getData().getDescription(), 
				finding.getData().getUrl(), 
				finding.getData().getScore(), 
				finding.getData().getFixResolutionText());
		data.setModifiedConfidence(finding.getData().getModifiedConfidence());
		data.setModifiedSeverity(finding.getData().getModifiedSeverity());
		data.setModifiedVuln(finding.getData().getModifiedVuln());
		data.setLineCount(finding.getData().getLineCount());
		data.setId(finding.getData().getId());
		
		// Called after the modified values, line count and id are set, because setNote rebuilds
		// data and carries those values across.
		setNote(finding.getNote());
		if(finding.getTrace() != null)
		{
			trace = new Trace(finding.getTrace());
		}
		file = finding.getFile();
		
		setExcluded(finding.isExcluded());
		
		// The FindingData built above has no custom flag, so it is copied here.
		getData().setCustom(Boolean.toString(finding.getData().isCustom()));
		
	}

	public String getNote() {
		return data.getNote();
	}

	/**
	 * A null note leaves data untouched. Otherwise data becomes a new FindingData object, so a
	 * reference taken earlier from getData() does not see the note. The line count, custom flag
	 * and id are carried over.
	 */
	public void setNote(String note) {
		if(note != null)
		{
			// Captured before data is replaced, because the new FindingData starts without them.
			String con = data.getModifiedConfidence();
			String sev = data.getModifiedSeverity();
			String vuln = data.getModifiedVuln();
			FindingData old = data;
			
			// Unlike the copy constructor, this reuses the same Site object instead of copying it.
			data = new FindingData(data.getSite(), data.getMethod(), data.getAo(), data.getConfidence(), data.getSeverity(), data.getVuln_type(), data.getPropertyList(), data.getProjectName(), data.getDisplayName(), data.getPublishDate(), data.getDescription(), data.getUrl(), data.getScore(), data.getFixResolutionText());
			
			data.setNote(note);
			data.setModifiedConfidence(con);
			data.setModifiedSeverity(sev);
			data.setModifiedVuln(vuln);
			data.setLineCount(old.getLineCount());
			data.setCustom(Boolean.toString(old.isCustom()));
			data.setId(old.getId());
		}
	}

	public String getUrl() {
		return getData().getUrl();
	}

	public void setUrl(String url) {
		getData().setUrl(url);
	}

	public void setExcluded(boolean excluded)
	{
		m_is_excluded = excluded;
	}
	
	public boolean isExcluded()
	{
		return m_is_excluded;
	}
	
	public Trace getTrace() {

		return trace;
	}

	public void setTrace(Trace trace)
	{
		this.trace = trace;
	}
	

	public String getFile() {
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}
	
	public Site getSite() {

		return getData().getSite();
	}
	

	public Language.LANGUAGE getLanguage(){
		return getData().getSite().getLanguage();
	}
	
	public int getDivergenceId(){
		return m_divergence_id;
	}
	
	public void setDivergenceId(int id)
	{
		m_divergence_id = id;
	}
	
	/**
	 * True when any node in the taint list has type None, TaintProp or NotAValidator. False with
	 * no trace or an empty list.
	 */
	public boolean hasTaintNodes(){
		if(getTrace() == null)
		{
			return false;
		}
		for(Taint t : getTrace().getTaintList())
		{
			if(t.getTrace_type().equals("None") || t.getTrace_type().equals("TaintProp") || t.getTrace_type().equals("NotAValidator")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The empty-list check runs before getSink is called. A sink of type VirtualLostSink or
	 * LostSink counts, so every virtual lost sink is also a lost sink.
	 */
	public boolean isLostSink(){
		
		if(getTrace() == null || getTrace().getTaintList().size() <= 0)
		{
			return false;
		}
		else if(getTrace().getSink().getTrace_type().equals("VirtualLostSink") || getTrace().getSink().getTrace_type().equals("LostSink")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return true;
		}

		
		return false;
	}
	
	public boolean isVirtualLostSink()
	{
		if(getTrace() == null || getTrace().getTaintList().size() <= 0)
		{
			return false;
		}
		else if(getTrace().getSink().getTrace_type().equals("VirtualLostSink")) //$NON-NLS-1$ 
		{
			return true;
		}

		
		return false;
	}

	public boolean isGoodTrace() throws AssessmentException {
		if(getNotGoodTraceReason() == null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Checks run in a fixed order and the first match wins. A missing trace returns an empty
	 * string rather than null, so isGoodTrace reports false for it. Then come lost sinks, severity
	 * NotVulnerable or Info, and confidence Unknown, and finally the subclass check.
	 */
	public String getNotGoodTraceReason() throws AssessmentException {
		if(getTrace() == null)
		{
			return ""; //$NON-NLS-1$
		}
		else if(isLostSink())
		{
			if(getTrace().getSink().getSite().getSignature().contains("external_caller")) //$NON-NLS-1$
			{
				// Reads the second taint node, so this branch needs a taint list of at least two
				// entries.
				return Messages.getMessage("bad.lost.sink.possible.source", getTrace().getTaintList().get(1).getSite().getSignature())  ; //$NON-NLS-1$
			}
			else if(isVirtualLostSink())
			{
				return Messages.getMessage("bad.virtual.lost.sink"); //$NON-NLS-1$
			}
			return Messages.getMessage("bad.lost.sink", getTrace().getSink().getSite().getSignature()); //$NON-NLS-1$
		}
		
		else if(getData().getSeverity().equals("NotVulnerable")) { //$NON-NLS-1$
			return Messages.getMessage("bad.severity.not.vulnerable"); //$NON-NLS-1$
		}				
		else if(getData().getSeverity().equals("Info")) { //$NON-NLS-1$
			return Messages.getMessage("bad.severity.info"); //$NON-NLS-1$
		}
		else if(getData().getConfidence().equals("Unknown")) { //$NON-NLS-1$
			return Messages.getMessage("bad.confidence.unknown"); //$NON-NLS-1$
		}
		return isLangSpecificGoodTrace();
	}
	
	/**
	 * Must return null when the trace is acceptable for the language, and otherwise a reason
	 * message; isGoodTrace relies on this null contract.
	 */
	protected abstract String isLangSpecificGoodTrace();
	
	/**
	 * The text is built on the first call and cached in m_detail. Later changes to data, note or
	 * trace are not reflected in it.
	 */
	public String getDetail()
	{
		
		// Only do this once since it could take a while
		if(m_detail == null)
		{

			StringBuilder ret = new StringBuilder();
			// Preallocates room for long traces so that appending rarely regrows the buffer.
			ret.ensureCapacity(30000);
			
			ret.append("------------------------------------"); //$NON-NLS-1$
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			
			// Keeps only the file name: the part after the last backslash if one is present,
			// otherwise after the last slash. For example, "C:\src\A.java" gives "A.java"; with no
			// separator, lastIndexOf gives -1, so +1 keeps the whole string.
			if(getFile().contains("\\")){ //$NON-NLS-1$
				ret.append(Messages.getMessage("site.file",getFile().substring(getFile().lastIndexOf("\\")+1))); //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				ret.append(Messages.getMessage("site.file",getFile().substring(getFile().lastIndexOf("/")+1))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			ret.append(Messages.getMessage("language", getLanguage())); //$NON-NLS-1$
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			ret.append(Messages.getMessage("confidence", getData().getConfidence())); //$NON-NLS-1$
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			ret.append(Messages.getMessage("severity", getData().getSeverity())); //$NON-NLS-1$
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			ret.append(Messages.getMessage("vuln.type", getData().getVuln_type()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("displayName", getData().getDisplayName()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("publishDate", getData().getPublishDate()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("description", getData().getDescription()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("url", getData().getUrl()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("score", getData().getScore()));
			ret.append(System.getProperty("line.separator"));
			ret.append(Messages.getMessage("fixResolutionText", getData().getFixResolutionText()));
			ret.append(System.getProperty("line.separator"));
			
			if(getUrl() != null)
			{
				ret.append(Messages.getMessage("url", getUrl())); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			}
			
			if(getTrace() != null)
			{
				ret.append(Messages.getMessage("source.node", getTrace().getSource().getSite().getContext())); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
				ret.append(Messages.getMessage("argument", getTrace().getSource().getName())); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
				ret.append(Messages.getMessage("sink.node", getTrace().getSink().getSite().getSignature())); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
				ret.append(Messages.getMessage("argument", getTrace().getSink().getName())); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			
				ret.append(Messages.getMessage("taint.list")); //$NON-NLS-1$
				ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
				int count = 0;
				// Walks getDataFlow while indexing getOrder() with the same counter, so the order
				// array must be at least as long as the data flow list.
				for(Taint t: getTrace().getDataFlow())
				{
					ret.append(Messages.getMessage("taint.type", t.getTrace_type())); //$NON-NLS-1$
					ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
					ret.append(Messages.getMessage("argument", t.getName())); //$NON-NLS-1$
					ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
					ret.append(Messages.getMessage("taint.direction", t.getDirection() , getTrace().getOrder()[count])); //$NON-NLS-1$
					ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
					addSiteData(t.getSite(), ret);
					count++;
				}
				
				// The finding's own site is listed after the trace nodes; the no-trace branch
				// lists it alone.
				addSiteData(getSite(), ret);
			}
			else
			{
				addSiteData(getSite(), ret);
			}
			ret.append("------------------------------------"); //$NON-NLS-1$
			ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
			
			m_detail = ret.toString();
		}
		
		return m_detail;
	}

	private void addSiteData(Site s, StringBuilder ret) {
		ret.append(Messages.getMessage("node", s.getSignature())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		if(s.getFile().contains("\\")){ //$NON-NLS-1$
			ret.append(Messages.getMessage("site.file",s.getFile().substring(s.getFile().lastIndexOf("\\")+1))); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			ret.append(Messages.getMessage("site.file",s.getFile().substring(s.getFile().lastIndexOf("/")+1))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("caller", s.getCaller())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("column", s.getColumn())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("context", s.getContext())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("ordinal", s.getOrdinal())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("line", s.getLine())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("entity.name", s.getEntityName())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("entity.type", s.getEntityType())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("method", s.getMethod())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
		ret.append(Messages.getMessage("site.argument", s.getOrdinal())); //$NON-NLS-1$
		ret.append(System.getProperty("line.separator")); //$NON-NLS-1$
	}

	public FindingData getData() {
		return data;
	}

	public void setData(FindingData data) {
		this.data = data;
	}

	/**
	 * Finding data decides first and the trace only breaks ties, so the result is 0 only when both
	 * compare equal.
	 */
	@Override
	public int compareTo(Finding f) {
		int result = 0;
				
		// Compare the finding data first, then the trace
		if((result = PropertyCompare.compare(getData(), f.getData()))!= 0){
			return result;
		}
	
		if((result = PropertyCompare.compare(getTrace(), f.getTrace()))!= 0){
			return result;
		}
		
		return 0;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// A null argument fails instanceof, so equals(null) is false.
		if(o instanceof Finding)
		{
			if(compareTo((Finding)o)== 0)
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 0 marks "not yet computed", so a hash that is really 0 is recomputed on each call. Once
	 * cached, the value does not follow later setter changes.
	 */
	public int hashCode()
	{	
		if(m_hash_code == 0)
		{
			m_hash_code = HashUtil.hash(23, getHashDetail().toCharArray());
		}
		return m_hash_code;
	}
	
	/**
	 * Builds the hash input from these parts: the file base name, the vulnerability type, the
	 * display name when non-null, the modified vulnerability when non-empty, and trace or site
	 * data. Unlike getDetail, it walks getTaintList rather than getDataFlow.
	 */
	protected String getHashDetail(){
		StringBuilder ret = new StringBuilder();
		ret.ensureCapacity(30000);
		
		if(getFile().contains("\\")){ //$NON-NLS-1$
			ret.append(getFile().substring(getFile().lastIndexOf("\\")+1)); //$NON-NLS-1$
		}else{
			ret.append(getFile().substring(getFile().lastIndexOf("/")+1)); //$NON-NLS-1$
		}
		ret.append(getData().getVuln_type());
		if (getData().getDisplayName()!=null) {
			ret.append(getData().getDisplayName());
		}
		if (getData().getModifiedVuln()!=null && getData().getModifiedVuln().length()>0) {
			ret.append(getData().getModifiedVuln());
		}
		if(getTrace() !=null)
		{
			int count = 0;
			for(Taint t: getTrace().getTaintList())
			{
				ret.append(t.getTrace_type());
				ret.append(t.getName());
				ret.append(t.getDirection());
				// Order entries are indexed by position in the taint list, so getOrder must have
				// at least as many entries as that list.
				ret.append(getTrace().getOrder()[count]);
				addHashSiteData(t.getSite(), ret);
				count++;
			}
			addHashSiteData(getSite(), ret);
		}
		else
		{
			addHashSiteData(getSite(), ret);
			// Without a trace, the names of the site file's parent and grandparent directories are
			// added. For example, "/a/b/c/X.java" appends "c" then "b", while a bare "X.java" has
			// no parent and adds nothing.
			File file = new File(getSite().getFile());
			if(file.getParentFile() != null)
			{
				ret.append(file.getParentFile().getName());
				if(file.getParentFile().getParentFile() != null)
				{
					ret.append(file.getParentFile().getParentFile().getName());
				}
			}
		}
		
		return ret.toString();
	}
	
	private void addHashSiteData(Site s, StringBuilder ret) {
		ret.append(s.getSignature());
		if(s.getFile().contains("\\")){ //$NON-NLS-1$
			ret.append(s.getFile().substring(s.getFile().lastIndexOf("\\")+1)); //$NON-NLS-1$
		}else{
			ret.append(s.getFile().substring(s.getFile().lastIndexOf("/")+1)); //$NON-NLS-1$
		}
		ret.append(s.getCaller());
		ret.append(s.getColumn());
		ret.append(s.getContext());
		ret.append(s.getEntityName());
		ret.append(s.getEntityType());
		// Uses the finding's language, not the site's. Line numbers enter the hash only for
		// JavaScript, unknown and custom findings, so for other languages a moved line keeps the
		// same hash.
		if(getLanguage() == Language.LANGUAGE.JAVASCRIPT || getLanguage() == Language.LANGUAGE.UNKNOWN || getLanguage() == Language.LANGUAGE.CUSTOM)
		{
			ret.append(s.getLine());
		}
		ret.append(s.getOrdinal());
	}
	
	
	/**
	 * True only when the note parses as an integer from 1 to 4. For example, "3" gives true, while
	 * "5", " 3" and "abc" give false; a parse failure is caught and returns false.
	 */
	public boolean hasTrainingNote() {
		if(getData().getNote() != null && getData().getNote().length() > 0)
		{
			try
			{
				int note = Integer.parseInt(getData().getNote());
				if(note >= 1 && note <= 4 )
				{
					return true;
				}
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		return false;
	}

}
