/*
 * Fixes the order in which assessment output is written, and leaves the choice of keys to
 * subclasses through getAssessmentAttribute_.
 */
package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Finding;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;

public abstract class BaseAssessmentWriter extends BaseWriter {

	public BaseAssessmentWriter(File f) throws AssessmentException {
		super(f);
	}
	
	public BaseAssessmentWriter(OutputStream out) throws AssessmentException {
		super(out);
	}
	
	@Override
	protected abstract AssessmentAttribute getAssessmentAttribute_();

	@Override
	protected void writeFindings(AppScanXmlStreamWriter writer, List<Finding>findings) throws XMLStreamException {
		writer.writeStartDocument();

		writeDetails(writer, findings);
		writePools(writer);
		writeFindingStart(writer, findings);
		writer.writeEndElement();
	}

	
}
