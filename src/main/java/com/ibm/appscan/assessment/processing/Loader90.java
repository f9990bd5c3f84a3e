package com.ibm.appscan.assessment.processing;

import javax.xml.stream.XMLStreamReader;

/**
 * Loader90
 * 
 * This class returns the proper attributes for legacy loading.
 *
 */
public class Loader90 extends BaseLoader {
	
	/**
	 * Loader90 
	 * 
	 * Sets up the reader.
	 * 
	 * @param reader. Required.
	 */
	public Loader90(XMLStreamReader reader) {
		super(reader);
	}

	/**
	 * Assigned only after super(reader) returns, so the base constructor must not rely on
	 * getAssessmentAttribute_(); it would see null.
	 */
	private AssessmentAttribute m_attribute = new LegacyAttribute();

	@Override
	protected AssessmentAttribute getAssessmentAttribute_() {
		return m_attribute;
	}

}
