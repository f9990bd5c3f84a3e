package com.ibm.appscan.assessment.processing;

import javax.xml.stream.XMLStreamReader;

/**
 * Loader 
 * 
 * Implementation of the loader for the assessment file.
 * 
 */
public class Loader extends BaseLoader {

	private AssessmentAttribute m_attribute;
	
	/**
	 * Loader 
	 * 
	 * Sets the reader.
	 * 
	 * @param reader	Required.
	 */
	public Loader(XMLStreamReader reader) {
		super(reader);
	}

	/**
	 * Created on first call rather than in the constructor, so getStringList() is read at that
	 * point.
	 */
	@Override
	protected AssessmentAttribute getAssessmentAttribute_() {
		if ( m_attribute == null ){
			// The writer map is null here, so only the id-to-value lookups work on this instance.
			m_attribute = new ResultAttribute(null, getStringList());
		}
		
		return m_attribute; 
	}

}
