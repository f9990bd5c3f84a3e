package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;

import java.util.ResourceBundle;

import javax.xml.stream.XMLStreamException;

/**
 * Writes the layout element.
 *
 */
public class LayoutWriter {
	private static final String E_LAYOUT = "layout"; //$NON-NLS-1$
	private static final String E_TITLE = "title"; //$NON-NLS-1$
	private static final String E_REPORT_TYPE = "report-type"; //$NON-NLS-1$
	private static final String E_ITEM = "item"; //$NON-NLS-1$
	private static final String E_DESC = "description"; //$NON-NLS-1$
	private static final String E_LOGO = "company-logo-path"; //$NON-NLS-1$
	private static final String E_LOGO2 = "additional-logo-path"; //$NON-NLS-1$
	private static final String E_MARGINS = "margins"; //$NON-NLS-1$
	private static final String E_NODE_PATH = "node-path"; //$NON-NLS-1$
	private static final String E_COVERAGE = "coverage"; //$NON-NLS-1$
	
	/**
	 * Creates the layout element
	 * @param writer The writer to use
	 * @param dictionary The dictionary
	 * @param config The report configuration
	 * @throws XMLStreamException
	 */
	static void write(StAXWriter writer, ResourceBundle dictionary, ReportConfig config) throws XMLStreamException {
		writer.beginElement(E_LAYOUT);
		
		writer.beginElement(E_TITLE);
		// Title and report-type both use the same "report.type" message.
		writer.endElement(config.getMessages().getMessage("report.type")); //$NON-NLS-1$
		writer.beginElement(E_REPORT_TYPE);
		writer.endElement(config.getMessages().getMessage("report.type")); //$NON-NLS-1$
		
		writer.beginElement(E_ITEM);
		writer.beginElement(E_DESC);
		writer.endElement(dictionary.getString("introductionContent")); //$NON-NLS-1$
		
		// This closes the item started above.
		writer.endElement();
		
		// The logo and node-path elements are written empty.
		writer.beginElement(E_LOGO);
		writer.endElement();
		
		writer.beginElement(E_LOGO2);
		writer.endElement();
		
		writer.beginElement(E_MARGINS);
		writer.endElement("0"); //$NON-NLS-1$
		
		writer.beginElement(E_NODE_PATH);
		writer.endElement();
		
		writer.beginElement(E_COVERAGE);
		// Coverage is the literal "TrialReport" or "FullReport", chosen by the trial flag.
		if(config.isTrial())
			writer.endElement("TrialReport"); //$NON-NLS-1$
		else 
			writer.endElement("FullReport"); //$NON-NLS-1$
		
		// This closes the layout element.
		writer.endElement();
		writer.flush();
	}
}
