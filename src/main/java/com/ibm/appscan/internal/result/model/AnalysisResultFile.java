package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.result.model.IAnalysisResultFile;
import com.ibm.appscan.result.model.IVulnerabilityFinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes a file that contains findings of an analysis result.
 * <p>
 * This class is used by {@link FindingsContainer} and 
 * {@link VulnerabilityFinding} to represent a file that 
 * participates in one or more vulnerability findings.
 */
public class AnalysisResultFile implements IAnalysisResultFile 
{
	private String m_path;
	/**
	 * Package-visible so classes in this package can append to it; getVulnerabilityFindings hands
	 * out this same list.
	 */
	List<IVulnerabilityFinding> m_findings = new ArrayList<IVulnerabilityFinding>();

	/**
	 * Construct an analysis result file with the specified file path.
	 * 
	 * @param path
	 * 			path of the file
	 */
	AnalysisResultFile(String path)
	{
		m_path = path;
	}
	
	@Override
	public String getPath() 
	{
		return m_path;
	}
	
	@Override
	public String toString()
	{
		// The path alone, so it is null when the file was built with a null path.
		return m_path;
	}

	@Override
	public Collection<IVulnerabilityFinding> getVulnerabilityFindings() 
	{
		return m_findings;
	}

}
