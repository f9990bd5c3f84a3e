package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;

import java.io.File;
import java.io.OutputStream;

/**
 * Writer
 * 
 * Implementation of the writer for the assessment file.
 *
 */
public class Writer extends BaseAssessmentWriter {

	private AssessmentAttribute m_attribute;
	
	/**
	 * Writer 
	 * 
	 * @param f. Required
	 * @throws AssessmentException
	 */
	public Writer(File f) throws AssessmentException {
		// Keeps paths ending in "xml" or "result" and appends ".xml" otherwise, so "scan" becomes
		// "scan.xml". The test has no dot, so "scanxml" is kept as is.
		super(!f.getPath().endsWith("xml") && !f.getPath().endsWith("result") ? new File(f.getParent(), f.getName()+ ".xml") : f);
	}

	/**
	 * Writer
	 * 
	 * @param out. Required.
	 * @throws AssessmentException
	 */
	public Writer(OutputStream out) throws AssessmentException {
		super(out);
	}

	@Override
	protected AssessmentAttribute getAssessmentAttribute_() {
		// Built lazily with only the writer map; id-to-value lookups on it see a null map.
		if ( m_attribute == null ){
			m_attribute = new ResultAttribute(getStringList(), null);
		}
		
		return m_attribute;
	}
}
