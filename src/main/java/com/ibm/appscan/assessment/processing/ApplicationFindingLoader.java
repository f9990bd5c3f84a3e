/*
 * Extends Loader90 with one flag: the "exclusion" attribute of an enclosing bundle or
 * findingmodifications element is applied to each finding passed to setExcluded until that element
 * closes.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;

import javax.xml.stream.XMLStreamReader;

public class ApplicationFindingLoader extends Loader90 {
	
	/**
	 * Starts false, and goes back to false whenever a bundle or findingmodifications element ends.
	 */
	private boolean m_excluded = false;

	public ApplicationFindingLoader(XMLStreamReader reader) {
		super(reader);
	}
	
	@Override
	protected void setExcluded(Finding finding){
		finding.setExcluded(m_excluded);
	}
	
	@Override
	protected void processStartElement(Assessment assessment) throws AssessmentException { 	
		super.processStartElement(assessment);
		// Names are compared lower-cased, so "Bundle" and "FindingModifications" also match. A
		// missing attribute leaves the flag as it was, and the flag is set only after super has
		// handled this start element.
		if("bundle".equals(getReader().getLocalName().toLowerCase()) || "findingmodifications".equals(getReader().getLocalName().toLowerCase())) {
			if(getReader().getAttributeValue(null, "exclusion") != null)
				m_excluded = Boolean.parseBoolean(getReader().getAttributeValue(null, "exclusion"));
		}
	}
	
	@Override
	protected void processEndElement(Assessment assessment) throws NumberFormatException, AssessmentException { 
		super.processEndElement(assessment);
		if("bundle".equals(getReader().getLocalName().toLowerCase()) || "findingmodifications".equals(getReader().getLocalName().toLowerCase())) {
			m_excluded = false;
		}
	}
}
