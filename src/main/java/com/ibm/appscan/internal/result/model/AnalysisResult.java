/*
 * Exposes an assessment as an analysis result, building its views lazily. The first call to any
 * count, type, node, file, finding or language getter runs init, which builds the details, then
 * the divergent nodes, then the findings. The last two call back into getVulnerabilityType and
 * getDivergentNode while they are being built, so each container must exist before the next one is
 * created. Findings that divergent nodes drop past their per-type limit are subtracted from the
 * reported total.
 */
package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.result.model.IAnalysisResult;
import com.ibm.appscan.result.model.IAnalysisResultFile;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.result.model.Severity;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The details of an assessment that are related to divergences.
 */
public class AnalysisResult implements IAnalysisResult {
	
	private File m_analysisOutput;
	private File m_preset;
	private Assessment m_assessment;
	
	private DetailsContainer    m_details;
	private DivergentNodesContainer m_divergentNodes;
	private FindingsContainer   m_findings;
	private Collection<String> m_languages = Collections.emptySet();
	
	/**
	 * Sum of the findings cut off by DivergentNodesContainer's per-type limit, added through
	 * incrementFindingsToSubtract while init builds the nodes.
	 */
	private int m_numFindingsToSubtract = 0;
	
	/**
	 * Constructs a new analysis result.
	 * 
	 * @param analysisOutput
	 *        The analysis output file.
	 * @param preset
	 *        The preset file.
	 * @param assessment
	 *        The assessment model.
	 */
	public AnalysisResult(File analysisOutput, File preset, Assessment assessment) 
	{
		m_analysisOutput = analysisOutput;
		m_preset = preset;
		m_assessment = assessment;
	}

	@Override
	public File getAnalysisOutput() 
	{
		return m_analysisOutput;
	}

	@Override
	public File getPreset() 
	{
		return m_preset;
	}
	
	@Override
	public Assessment getAssessment() 
	{
		return m_assessment;
	}

	/**
	 * The null check on m_details runs the build once and also ends the nested init calls made
	 * from getVulnerabilityType and getDivergentNode during construction; Java locks are
	 * reentrant, so those calls from the same thread do not block.
	 */
	private synchronized void init()
	{
		if (m_details == null)
		{
			// Details come first because the next two constructors look up vulnerability types in
			// them, and the findings container also needs the divergent nodes to exist for
			// getDivergentNode.
			m_details = new DetailsContainer(m_assessment);
			m_divergentNodes = new DivergentNodesContainer(m_assessment, this);
			m_findings = new FindingsContainer(m_assessment, this);
			Collection<String> languages = new HashSet<String>();
			for (Language.LANGUAGE language : m_findings.getLanguages())
			{
				languages.add(language.toString());
			}
			// Replaces any collection passed to setLanguages before the first init.
			m_languages = languages;
		}
	}
	

	@Override
	public int getNumFindings() 
	{
		init();
		// For example, if the details report 250 findings and one node capped a type at a limit of
		// 100 down from 130, this returns 220.
		return m_details.getNumFindings() - m_numFindingsToSubtract;
	}

	@Override
	public int getNumInfoFindings()
	{
		init();
		return m_details.getNumInfoFindings();
	}

	@Override
	public Severity getHighestSeverity() 
	{
		init();
		return m_details.getHighestSeverity();
	}

	@Override
	public Collection<IVulnerabilityType> getVulnerabilityTypes() 
	{
		init();
		return m_details.getVulnerabilityTypes().values();
	}
	
	/**
	 * Returns null for a type name the details do not know; both containers skip such entries.
	 */
	IVulnerabilityType getVulnerabilityType(String type)
	{
		init();
		return m_details.getVulnerabilityTypes().get(type);
	}

	@Override
	public Collection<IDivergentNode> getDivergentNodes()
	{
		init();
		return m_divergentNodes.getNodes();
	}
	
	@Override
	public IDivergentNode getDivergentNode(int id)
	{
		init();
		return m_divergentNodes.getNode(id);
	}

	@Override
	public Collection<IAnalysisResultFile> getFiles() 
	{
		init();
		return m_findings.getFiles().values();
	}

	@Override
	public Collection<IVulnerabilityFinding> getVulnerabilityFindings() 
	{
		init();
		return m_findings.getFindings();
	}

	/**
	 * Sets the languages reported for this analysis result.
	 * 
	 * @param languages
	 *            The set of languages.
	 */
	public void setLanguages(Collection<String> languages) 
	{
		m_languages = languages;
	}

	@Override
	public Collection<String> getLanguages()
	{
		// The languages of the findings, unless setLanguages was called afterwards.
		init();
		return m_languages;
	}
	
	/**
	 * Called only while DivergentNodesContainer is built, so the sum is complete before
	 * getNumFindings reads it.
	 */
	void incrementFindingsToSubtract(int num)
	{
		m_numFindingsToSubtract += num;
	}
}
