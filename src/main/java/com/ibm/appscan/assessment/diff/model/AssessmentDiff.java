package com.ibm.appscan.assessment.diff.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;

import java.util.Collection;
import java.util.HashMap;

public class AssessmentDiff extends ItemDiff{

	private HashMap<Finding, Finding> m_missingFindings 			= null;
	private HashMap<Finding, Finding> m_newFindings 					= null;
	private HashMap<Finding, Finding> m_matchingFindings 			= null;
	
	/** Create a new instance of the AssessmentDiff class with a pair of Assessment objects to compare
	 * @param baseItem
	 * @param newItem
	 */
	public AssessmentDiff(Assessment baseItem, Assessment newItem) {
		super(baseItem, newItem);
	}
	
	public Assessment getBaseAssessment() {
		return (Assessment)getBaseItem();
	}
	
	public Assessment getNewAssessment() {
		return (Assessment)getNewItem();
	}
	
	/** Template function for finding included findings, or excluded findings.
	 * @param a	Assessment
	 * @return HashMap<Finding, Finding> Map of all included findings with the Finding as key and value.
	 */
	protected HashMap<Finding, Finding> getFindingsToCompare(Assessment a) {
		return a.getFindingMap();
	}

	/**
	 * Return the integer difference between the two assessments
	 * @return integer representing the difference between the two assessments
	 * @see	(-1) integer value	: base has findings missing from the new assessment
	 * @see	(0) integer value	: same findings in both assessments
	 * @see	(1) integer value	: new assessment has findings not in the base
	 */
	@Override
	public int compare() {
		// Rebuilds all three maps on every call. Every base finding lands in exactly one of
		// missing or matching, keyed and valued by itself.
		Assessment baseAssessment = getBaseAssessment();
		Assessment newAssessment = getNewAssessment();

		m_missingFindings = new HashMap<Finding, Finding>(getFindingsToCompare(baseAssessment).keySet().size() + 2);
		m_matchingFindings = new HashMap<Finding, Finding>(getFindingsToCompare(baseAssessment).keySet().size() + 2);
		for(Finding finding : getFindingsToCompare(baseAssessment).keySet()){
			if(getFindingsToCompare(newAssessment).containsKey(finding))
				m_matchingFindings.put(finding, finding);
			else
				m_missingFindings.put(finding, finding);
		}

		// With load factor 1 and capacity of size plus two, the table need not grow even if every
		// finding here is new.
		m_newFindings = new HashMap<Finding, Finding>(getFindingsToCompare(newAssessment).keySet().size() + 2, 1);
		for(Finding f : getFindingsToCompare(newAssessment).keySet()){
			// Testing against matching gives the same answer as testing the base map for findings
			// of the new assessment, since matching holds exactly those present in both.
			if(!m_matchingFindings.containsKey(f))
				m_newFindings.put(f, f);
		}

		// Missing takes precedence: -1 is returned even when new findings also exist.
		if(m_missingFindings.keySet().size() > 0)
			return -1;
		else if(m_newFindings.keySet().size() > 0)
				return 1;
		else
			return 0;
	}
	
	/** Use this function to get a collection of findings that are missing from the new assessment and only in the base assessment.
	 * 
	 * @return Collection<Finding> Collection of missing findings.
	 */
	public Collection<Finding> getMissing(){
		// Maps are filled on first access only; later changes to either assessment are seen only
		// if compare() is called again.
		if(m_missingFindings == null)
			compare();
		
		return m_missingFindings.values();
	}
	
	/** Returns a collection of all the new findings that are in the second assessment but were not in the first assessment being compared.
	 * 
	 * @return Collection<Finding> All the findings that are new.
	 */
	public Collection<Finding> getNew(){
		if(m_newFindings == null)
			compare();
		
		return m_newFindings.values();
	}
	
	/** Returns a collection of all the findings in the second assessment also found in the first assessment being compared.
	 * 
	 * @return Collection<Finding> All the findings that match.
	 */
	public Collection<Finding> getMatching(){
		if(m_matchingFindings == null)
			compare();
		
		return m_matchingFindings.values();
	}
	
	
}
