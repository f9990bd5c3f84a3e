package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.processing.AssessmentPeeker;
import com.ibm.appscan.assessment.processing.IssuesParser;
import com.ibm.appscan.assessment.processing.LostSinkWriter;
import com.ibm.appscan.assessment.processing.Writer;
import com.ibm.appscan.assessment.processing.Writer90;
import com.ibm.appscan.common.Language;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;

/** The top level node for an xml assessment. It holds all the findings, and details nodes.
 * 
 */
public class Assessment extends Diffable{
	
	/** Fields */
	private DetailsNode m_details = null;
	/** Map of all included findings in the assessment. */
	private HashMap<Finding,Finding> m_finding_map;
	/** list of all duplicate findings.  Ideally this list should not have any items in it. */
	private Collection<Finding> m_duplicate_findings;
	/** Map of all excluded findings, these still represent part of the total assessment.*/
	private HashMap<Finding,Finding> m_excluded_findings = new HashMap<Finding,Finding>();
	/** HashMap tracking the line items missing in the lost sinks report based on the list of all findings. */
	private HashMap<String, Integer> m_lost_sinks;
	/** HashMap tracking the line items missing in the virtual lost sinks report based on the list of all findings. */
	private HashMap<String, Integer> m_virtual_lost_sinks;
	/** HashMap<sink_signature, HashMap<file_name, sink count>>*/
	private HashMap<String, HashMap<String, Integer>> m_missing_sources;
	private HashMap<String, Integer> m_sources;
	private HashMap<String, Integer> m_sinks;
	private HashMap<String, String> m_potential_sources;
	/** <File_Name,ArrayList<Finding>> */
	private HashMap<String, ArrayList<Finding>> m_file_map;
	/** <File_name,line_count> */
	private HashMap<String, Integer> m_file_line_count_map;
	/** total lines of code without counting multiple files with the same name.*/
	private int m_line_total = -1;

	
	public Assessment() {
		
	}
	
	/**
	 * copy constructor of assessment object
	 * @param assessment parent assessment
	 */
	public Assessment(Assessment assessment){
		// Findings are re-added through addFinding, so ordinal adjustment and duplicate detection
		// run again for this instance. Duplicates of the source are not carried over.
		for(Finding finding : assessment.getFindingList()){
			this.addFinding(FindingProvider.getFinding(finding));
		}
		for(Finding finding : assessment.getExcludedFindings()){
			this.addFinding(FindingProvider.getFinding(finding));
		}
		// Only these five details fields are copied; the rest of the details state comes from
		// handleFinding while findings were re-added above.
		this.getDetailsNode().setApplication(assessment.getDetailsNode().getApplication());
		this.getDetailsNode().setApplicationFile(assessment.getDetailsNode().getApplicationFile());
		this.getDetailsNode().setProject(assessment.getDetailsNode().getProject());
		this.getDetailsNode().setProjectFile(assessment.getDetailsNode().getProjectFile());
		this.getDetailsNode().setVersion(assessment.getDetailsNode().getVersion()); 
	}
	
	public Assessment(File xmlFile) throws AssessmentException{
		AssessmentPeeker p = new AssessmentPeeker(xmlFile);
		p.load(this);
	}
	
	public Assessment(InputStream s) throws AssessmentException{
		AssessmentPeeker p = new AssessmentPeeker(s);
		p.load(this);
	}
	
	public Assessment(JSONArray arr) throws AssessmentException {
		IssuesParser issuesParser = new IssuesParser(arr);
		try {
			List<Finding> findings = issuesParser.parseFindingsFromJsonIssues();
			for (Finding finding : findings) {
				this.addFinding(FindingProvider.getFinding(finding));
			}
		}
		catch (JSONException | XMLStreamException e) {
			// Both JSON and XML stream failures surface as AssessmentException with the original
			// as cause.
			throw new AssessmentException(e);
		}
		
	}
	
	/**
	 * Write the complete assessment to xml file.
	 */
	public void writeXML(String outputPath, String file_name) throws AssessmentException {
		Writer writer = new Writer(new File(outputPath, file_name));
		writer.write(this);
	}
	
	/**
	 * Counts occurrences: a new key starts at 0 and is then incremented, so the first call for a
	 * key stores 1.
	 */
	private void addToMap(HashMap<String,Integer> map, String key){
		if(!map.containsKey(key))
			map.put(key, 0);
			
		int temp = map.get(key);
		temp++;
		map.put(key, temp);
	}
	
	public HashMap<String, Integer> getLostSinks(){
		// Computed once and cached; nothing in this class clears it, so findings added afterwards
		// are not counted. The same holds for the other lazily built maps below.
		if(m_lost_sinks == null){
			m_lost_sinks = new HashMap<String, Integer>();
			
			for(Finding finding : getFindingList()){
				// Sinks whose signature contains external_caller are left out here;
				// getPotentialSources picks those up instead.
				if(finding.isLostSink() && !finding.isVirtualLostSink() && !(finding.getTrace().getSink().getSite().getSignature().contains("external_caller")))
					addToMap(m_lost_sinks, finding.getTrace().getSink().getSite().getSignature());
			}
			//add excluded findings.  A lost sink count should be just that regardless of being an excluded finding.
			for(Finding finding : getExcludedFindings()){
				if(finding.isLostSink() && !finding.isVirtualLostSink() && !(finding.getTrace().getSink().getSite().getSignature().contains("external_caller")))
					addToMap(m_lost_sinks, finding.getTrace().getSink().getSite().getSignature());      
			}
		}
		return m_lost_sinks;
			
	}
		
	public HashMap<String, Integer> getVirtualLostSinks(){
		if(m_virtual_lost_sinks == null){
			m_virtual_lost_sinks = new HashMap<String, Integer>();
			
			for(Finding finding : getFindingList()){
				// Virtual lost sinks are counted whether or not the signature contains
				// external_caller.
				if(finding.isVirtualLostSink())
					addToMap(m_virtual_lost_sinks,finding.getTrace().getSink().getSite().getSignature());
			}
			//add excluded findings.  A lost sink count should be just that regardless of being an excluded finding.
			for(Finding finding : getExcludedFindings()){
				if(finding.isVirtualLostSink())
					addToMap(m_virtual_lost_sinks,finding.getTrace().getSink().getSite().getSignature());				
			}
			
		}
		
		return m_virtual_lost_sinks;
	}
	
	/** Set the details node.
	 * @param details DetailsNode object for the assessment.
	 */
	public void setDetailsNode(DetailsNode details) {
		m_details = details;
	}
	
	/**
	 * Return the details node.
	 */
	public DetailsNode getDetailsNode() {
		// Created lazily so callers never get null; a details node set to null is replaced by an
		// empty one on next access.
		if(m_details == null) m_details = new DetailsNode();
		return m_details;
	}
	
	/**
	 * Method returns a map of file names with the findings of each file associated with the key.
	 * Use this method together with the line_count map to calculate the hits per 1000.
	 */
	public HashMap<String,ArrayList<Finding>> getFileMap(){
		// Included findings come before excluded ones in each file's list.
		if(m_file_map == null){
			m_file_map = new HashMap<String,ArrayList<Finding>>();
			
			for(Finding finding : getFindingList()){
				if(!m_file_map.containsKey(finding.getFile()))
				   m_file_map.put(finding.getFile(), new ArrayList<Finding>());

			    	m_file_map.get(finding.getFile()).add(finding);
			}
			//add excluded findings.
			for(Finding finding : getExcludedFindings()){
				if(!m_file_map.containsKey(finding.getFile()))
				   	m_file_map.put(finding.getFile(), new ArrayList<Finding>());
	
			   	m_file_map.get(finding.getFile()).add(finding);      
			}
		}
		return m_file_map;
	}
	
	/**
	 * Returns a map of file names to their line counts.
	 */
	public HashMap<String,Integer> getFileLineCountMap(){
		if(m_file_line_count_map == null){
			m_file_line_count_map = new HashMap<String, Integer>();
			
				for(Finding finding : getFindingList()){
					// The first finding seen for a file sets its line count; later findings for
					// the same file are ignored.
					if(!m_file_line_count_map.containsKey(finding.getFile()))
				  	   m_file_line_count_map.put(finding.getFile(), finding.getData().getLineCount());
				}
				//add excluded findings.
				for(Finding finding : getExcludedFindings()){
					if(!m_file_line_count_map.containsKey(finding.getFile()))
			  	   	   m_file_line_count_map.put(finding.getFile(), finding.getData().getLineCount());
				}
			}
		return m_file_line_count_map;
		}
	
	public void addFileToMap(String file, int line_count){
		// Existing counts are never overwritten. If getTotalLines has already run, its cached
		// total will not include this file.
		if(!getFileLineCountMap().containsKey(file))
			getFileLineCountMap().put(file,line_count);
	}
	
	public void addFinding(Finding finding) {
		//The ordinal can now change for findings and this is handled dynamically in the Finding object.
		//The ordinal needs to be changed before adding to the list.
		 if(finding.isExcluded())
		 	addExcludedFinding(finding);
		else{
			// Only trace-less findings that collide with a mapped one are renumbered; traced
			// collisions go straight to the duplicate list. Membership is checked again after
			// renumbering.
			if(finding.getTrace() == null && getFindingMap().containsKey(finding) ){
				 finding.getSite().setOrdinal(getNewOrdinal(finding));
			} 
			// handleFinding runs only for findings entering the map, so duplicates never reach the
			// details node.
			if(getFindingMap().containsKey(finding) == false){
				getDetailsNode().handleFinding(finding);
			 	getFindingMap().put(finding, finding);
			}
			else
				getDuplicateFindings().add(finding);
		}
	}
	
	/**
	 * Raises the ordinal one step at a time while the mapped finding found for f has a site
	 * matching for ordinal purposes. For example, starting at 0 with matches at 0 and 1 gives 2.
	 * Recursion depth equals the number of steps.
	 */
	private int getNewOrdinal(Finding f){
		Finding current = getFindingMap().get(f);
		if(current != null && f.getSite().compareSiteForOrdinal(current.getSite())){
			// calculate the new ordinal
			f.getSite().setOrdinal(f.getSite().getOrdinal() + 1);
			return this.getNewOrdinal(f);
		}
		else{
			return f.getSite().getOrdinal();
		}
	}
	
	/** Return a HashMap<String,Integer> containing all source signatures, and the number of sources associated with
	 * that signature.*/
	public HashMap<String, Integer> getSources(){
		if(m_sources == null){
			m_sources = new HashMap<String,Integer>();
			
			for(Finding finding : getFindingList()){
				if(finding.getTrace() != null){
					// Only traced findings contribute, each once toward its source signature.
					addToMap(m_sources, finding.getTrace().getSource().getSite().getSignature());
				}
			}
			for(Finding finding : getExcludedFindings()){
				if(finding.getTrace() != null){
					addToMap(m_sources, finding.getTrace().getSource().getSite().getSignature());
				}
			}
			
		}
		
		return m_sources;
	}
	
	public HashMap<String,HashMap<String,Integer>> getMissingSources(){
		if(m_missing_sources == null){
			
			m_missing_sources = new HashMap<String,HashMap<String,Integer>>();
			
			for(Finding finding : getFindingList()){
				// PBSA sinks look like sources due to no source information being available
				if(finding.getLanguage() != Language.LANGUAGE.PBSA && finding.getTrace() == null && finding.getData().getConfidence().equals("Low")){
					// Selected findings are keyed by their own site signature and then by file,
					// counting occurrences per file.
					String entry = finding.getSite().getSignature();
					if(!m_missing_sources.containsKey(entry))
						m_missing_sources.put(entry, new HashMap<String, Integer>());
					
					addToMap(m_missing_sources.get(entry), finding.getFile());
					
				}
			}
			for(Finding finding : getExcludedFindings()){
				if(finding.getLanguage() != Language.LANGUAGE.PBSA && finding.getTrace() == null && finding.getData().getConfidence().equals("Low")){
					String entry = finding.getSite().getSignature();
					if(!m_missing_sources.containsKey(entry))
						m_missing_sources.put(entry, new HashMap<String, Integer>());
					
					addToMap(m_missing_sources.get(entry), finding.getFile());
				}
			}
		}
		return m_missing_sources;
	}
	
	public HashMap<String,Integer> getSinks(){
		if(m_sinks == null){
			m_sinks = new HashMap<String,Integer>();
			for(Finding finding : getFindingList()){
				if (finding.getTrace() != null){
					// Lost and virtual lost sinks stay out of the sink counts; getLostSinks and
					// getVirtualLostSinks tally them.
					if(!finding.isLostSink() && !finding.isVirtualLostSink())
						addToMap(m_sinks, finding.getTrace().getSink().getSite().getSignature());
					}
			}
			for(Finding finding : getExcludedFindings()){
				if (finding.getTrace() != null){
					if(!finding.isLostSink() && !finding.isVirtualLostSink())
						addToMap(m_sinks, finding.getTrace().getSink().getSite().getSignature());
					}
			}
		}
		
		return m_sinks;
	}
	
	public HashMap<String,String> getPotentialSources(){
		if(m_potential_sources == null){
			m_potential_sources = new HashMap<String,String>();
			for(Finding finding : getFindingList()){
				if (finding.getTrace() != null){
					// The key is the signature of the second taint-list entry and the value the
					// source signature, so the taint list needs at least two entries. A later
					// finding with the same key overwrites the earlier value.
					if(finding.getTrace().getSink().getSite().getSignature().contains("external_caller"))
						m_potential_sources.put(finding.getTrace().getTaintList().get(1).getSite().getSignature(),finding.getTrace().getSource().getSite().getSignature());
					}
			}
			for(Finding finding : getExcludedFindings()){
				if (finding.getTrace() != null){
					if(finding.getTrace().getSink().getSite().getSignature().contains("external_caller"))
						m_potential_sources.put(finding.getTrace().getTaintList().get(1).getSite().getSignature(),finding.getTrace().getSource().getSite().getSignature());
					}
			}
		}
		return m_potential_sources;
	}
	
	public void addExcludedFinding(Finding f){
		// The flag is set here so a finding passed in directly still reads as excluded. An equal
		// finding already present has its value replaced, and excluded duplicates are not
		// recorded.
		f.setExcluded(true);
		m_excluded_findings.put(f,f);
	}
	
	/** Returns the total number of line of code in this assessment Obtained by counting by adding
	 * all files, but only once if the same file is listed multiple times, such as in the case of two
	 * different typed files being imported..
	 * @return int total lines from all files in assessment
	 */
	public int getTotalLines(){
		// -1 marks not yet computed, and the total is cached after the first call. For example,
		// files of 120 and 80 lines give 200.
		if(m_line_total == -1){
			m_line_total = 0;
			for(String file : getFileLineCountMap().keySet()){
				m_line_total += getFileLineCountMap().get(file);
			}
		}
		return m_line_total;
	}
	
/** Access Routines */
	
	public Collection<Finding> getExcludedFindings(){
		return m_excluded_findings.values();
	}
	
	public HashMap<Finding,Finding> getExcludedFindingMap(){
		return m_excluded_findings;
	}
	
	public Collection<Finding> getFindingList(){
		return getFindingMap().values();
	}
	
	public Collection<Finding> getFindingListWithDuplicates(){
		// A new list holding included findings first, then duplicates; excluded findings are not
		// part of it.
		List<Finding> ret = new ArrayList<Finding>();
		ret.addAll(getFindingList());
		ret.addAll(getDuplicateFindings());
		return ret;
	}
	
	public boolean containsFinding(Finding f){
		if(getFindingMap().containsKey(f) || getExcludedFindingMap().containsKey(f))
			return true;
		return false;
	}
	
	public HashMap<Finding,Finding> getFindingMap(){
		if(m_finding_map == null) m_finding_map = new HashMap<Finding,Finding>();
		return m_finding_map;
	}
	
	public Collection<Finding> getDuplicateFindings(){
		if(m_duplicate_findings == null) m_duplicate_findings = new ArrayList<Finding>();
		return m_duplicate_findings;
	}
	
	/** Save a lost sinks file for further use.
	 * Lost sinks are spots where the track could not resolve a source taint, and that source taint is in code that is being
	 * called from code for which source is not available to the trackers.
	 * @param target target file, or directory in which lost_sinks.xml is written
	 * @throws AssessmentException
	 */
	public void saveLostSinks(File target) throws AssessmentException{
		LostSinkWriter writer = new LostSinkWriter();
		// A path already ending in lost_sinks.xml is used as given; any other path is treated as a
		// directory.
		if(!target.getPath().endsWith("lost_sinks.xml"))
			target = new File(target.getPath(), "lost_sinks.xml");
		
		writer.saveLostSinks(target, this);
		
	}

	public void save(OutputStream out) throws AssessmentException {
		Writer w = new Writer(out);
		w.write(this);
	}
	
	public void save90(OutputStream out) throws AssessmentException {
		Writer90 w = new Writer90(out);
		w.write(this);
	}
	
	public void save(File f) throws AssessmentException{
		Writer out = new Writer(f);
		out.write(this);
		
	}
	
	public void save90(File f) throws AssessmentException{
		Writer90 out = new Writer90(f);
		String name = f.getName();
		if(!name.endsWith("ozasmt")) name = name + ".ozasmt";
		out.write(this);
		
	}
}
