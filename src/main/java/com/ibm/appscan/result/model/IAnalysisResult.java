package com.ibm.appscan.result.model;

import com.ibm.appscan.assessment.model.Assessment;

import java.io.File;
import java.util.Collection;

/**
 * The result of an analysis: its findings, grouped into fix groups.
 */
public interface IAnalysisResult extends IVulnerabilityFindingProvider {
	/**
	 * @return the file the result was read from
	 */
	File getAnalysisOutput();

	/**
	 * @return the preset file of the scan, or null
	 */
	File getPreset();

	/**
	 * @return the assessment the result is built on
	 */
	Assessment getAssessment();

	/**
	 * @return the number of findings
	 */
	int getNumFindings();

	/**
	 * @return the number of informational findings
	 */
	int getNumInfoFindings();

	/**
	 * @return the highest severity of the findings
	 */
	Severity getHighestSeverity();

	/**
	 * @return the vulnerability types
	 */
	Collection<IVulnerabilityType> getVulnerabilityTypes();

	/**
	 * @return the fix groups
	 */
	Collection<IDivergentNode> getDivergentNodes();

	/**
	 * @param id a fix group id
	 * @return the fix group, or null
	 */
	IDivergentNode getDivergentNode(int id);

	/**
	 * @return the files that hold findings
	 */
	Collection<IAnalysisResultFile> getFiles();

	/**
	 * @return the languages of the findings
	 */
	Collection<String> getLanguages();
}
