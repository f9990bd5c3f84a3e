/*
 * Assessment that holds one group of findings, pairing the group's key with the divergent node it
 * was built from and deriving a save-file name from that key.
 */
package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.ml.combiner.divergence.DivergentNode;

import java.io.File;

/**
 * Placeholder Assessment for Combiner divergences
 *
 */
public class DivergenceAssessment extends Assessment{

	private String m_vuln_key;
	private DivergentNode m_divergent_node;
	
	public DivergenceAssessment() {}
	
	public DivergenceAssessment(File file) throws AssessmentException {
		super(file);
	}
	
	public DivergenceAssessment(String vuln_key, DivergentNode dn) {
		m_vuln_key = vuln_key;
		m_divergent_node = dn;
	}
	
	public DivergentNode getDivergentNode() {
		return m_divergent_node;
	}
	
	public String getVulnKey() {
		return m_vuln_key;
	}
	
	public String getFileName() {
		// Stays null when the key is null or empty, so callers get null rather than a name.
		String fileName = null;
		if (m_vuln_key!= null && m_vuln_key.length() > 0) {
			// A 30-character key keeps only its first 25 characters; shorter keys pass through
			// unchanged.
			if (m_vuln_key.length() > 25)  // truncate long keys to 25 characters
				fileName = m_vuln_key.substring(0, 25);
			else
				fileName = m_vuln_key;
		}
		return fileName;
	}
	
}
