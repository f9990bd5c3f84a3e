/*
 * Reads the details node of an assessment once, at construction, into fixed values: the total and
 * informational finding counts, the highest severity that has any findings, and one vulnerability
 * type per vulnerability counter, keyed by name.
 */
package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.DetailsNode;
import com.ibm.appscan.assessment.processing.VulnCounter;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.result.model.Severity;

import java.util.Hashtable;
import java.util.Map;

/**
 * Implements the details portion of an {@link AnalysisResult}: finding
 * counts, the highest severity and the vulnerability types of an assessment.
 */
public class DetailsContainer 
{
	private int m_numFindings = 0;
	private int m_numInfoFindings = 0;
	/**
	 * Stays None when the high, medium and low counts are all zero, even if informational findings
	 * exist.
	 */
	private Severity m_highestSeverity = Severity.None;
	
	private Map<String, IVulnerabilityType> m_vulnerabilityTypes = new Hashtable<String, IVulnerabilityType>();
	
	/**
	 * Constructs a new details structure.
	 * 
	 * @param assessment
	 *            The assessment model.
	 */
	DetailsContainer(Assessment assessment)
	{
		DetailsNode details = assessment.getDetailsNode();
		m_numFindings = details.getNumFindings();
		m_numInfoFindings = details.getNumInfoFindings();
		setHighestSeverity(details);
		readVulnerabilityTypes(assessment);
	}
	
	/**
	 * Checks High, then Medium, then Low, so the first nonzero count wins; for example 0 high, 0
	 * medium and 3 low findings give Low.
	 */
	private void setHighestSeverity(DetailsNode details)
	{
		if (details.getNumHighFindings() > 0) 
		{
			m_highestSeverity = Severity.High;
		}
		else if (details.getNumMediumFindings() > 0) 
		{
			m_highestSeverity = Severity.Medium;
		}
		else if (details.getNumLowFindings() > 0) 
		{
			m_highestSeverity = Severity.Low;
		}
	}
	
	/**
	 * Each counter key becomes both the type's name and its map key, and the counter's low, medium
	 * and high counts are passed in that order; AnalysisResult and both containers look types up
	 * in this map by that name.
	 */
	private void readVulnerabilityTypes(Assessment assessment)
	{
		for (String vuln : assessment.getDetailsNode().getVulnCounters().keySet()) 
		{
			String name = vuln;
			m_vulnerabilityTypes.put(
				name, 
				new VulnerabilityType(
					name,
					((VulnCounter) assessment.getDetailsNode().getVulnCounters().get(vuln)).getLowCount(),
					((VulnCounter) assessment.getDetailsNode().getVulnCounters().get(vuln)).getMedCount(),
					((VulnCounter) assessment.getDetailsNode().getVulnCounters().get(vuln)).getHighCount()
				)
			);
		}
	}
	
	int getNumFindings()
	{
		return m_numFindings;
	}

	int getNumInfoFindings()
	{
		return m_numInfoFindings;
	}
	
	Severity getHighestSeverity()
	{
		return m_highestSeverity;
	}
	
	Map<String, IVulnerabilityType> getVulnerabilityTypes()
	{
		return m_vulnerabilityTypes;
	}
}
