/*
 * Walks the assessment's finding list once and wraps each finding that has a known vulnerability
 * type and a divergent node that accepts it into a VulnerabilityFinding. Accepted findings are
 * added to their type, grouped by file path into shared AnalysisResultFile objects, kept in
 * assessment order, and their languages are collected for AnalysisResult.getLanguages.
 */
package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.result.model.IAnalysisResultFile;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the findings portion of an {@link AnalysisResult}.
 * 
 * @see AnalysisResultFile
 * @see VulnerabilityFinding
 */
public class FindingsContainer 
{
	private Map<String, IAnalysisResultFile> m_files = new Hashtable<String, IAnalysisResultFile>();
	private List<IVulnerabilityFinding> m_findings = new ArrayList<IVulnerabilityFinding>();
	private Set<Language.LANGUAGE> m_languages = new HashSet<Language.LANGUAGE>();
	
	/**
	 * Constructs a new findings container.
	 * 
	 * @param assessment
	 *            The assessment model.
	 * @param result
	 *            The analysis result.
	 */
	FindingsContainer(
		Assessment assessment,
		AnalysisResult result)
	{
		for (Finding finding : assessment.getFindingList()) 
		{
			VulnerabilityType type = (VulnerabilityType) result.getVulnerabilityType(finding.getData().getVuln_type());
			if (type == null) 
			{
				continue;
			}
			
			VulnerabilityFinding vulnFinding = new VulnerabilityFinding(finding);
			vulnFinding.setVulnerabilityType(type);
			
			// Unique-signature IDs resolve to the shared node 0; when there is no node or
			// setDivergentNode returns false, the finding is left out of every view.
			IDivergentNode node = result.getDivergentNode(finding.getDivergenceId());
			if (node == null || !vulnFinding.setDivergentNode((DivergentNodeImpl)node))
			{
				continue;
			}
			// Reached only after the node accepted the finding, so the type, the file map and the
			// finding list all hold the same findings.
			type.add(vulnFinding);
			
			String file = finding.getFile();
			// One file object per distinct path, shared by all findings in that file.
			IAnalysisResultFile resultFile = m_files.get(file);
			if (resultFile == null) 
			{
				resultFile = new AnalysisResultFile(file);
				m_files.put(file, resultFile);
			}
			
			vulnFinding.setFile((AnalysisResultFile)resultFile);
			m_findings.add(vulnFinding);
			// Only accepted findings contribute languages, so a language whose findings were all
			// dropped is not reported.
			m_languages.add(vulnFinding.getLanguage());
		}
	}

	Map<String, IAnalysisResultFile> getFiles() 
	{
		return m_files;
	}

	List<IVulnerabilityFinding> getFindings()
	{
		return m_findings;
	}

	Set<Language.LANGUAGE> getLanguages()
	{
		return m_languages;
	}
}
