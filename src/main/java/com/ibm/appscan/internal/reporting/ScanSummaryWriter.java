/*
 * Writes a scan-summary element holding a fixed SUCCESS status, the time elapsed since the scan's
 * start, the result's highest severity ID and a fixed revision.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.util.Date;

import javax.xml.stream.XMLStreamException;

public class ScanSummaryWriter {

	private static final String E_SCAN_SUMMARY = "scan-summary";
	private static final String E_EXIT_STATUS = "exit-status";
	private static final String E_SCAN_DURATION = "scan-duration";
	private static final String E_HIGHEST_SEVERITY_ID = "highest-severity-id";
	private static final String E_REVISION = "final-report-revision";

	static void write(StAXWriter writer, ReportConfig config) throws XMLStreamException {

		IAnalysisResult result = config.getResult();

		writer.beginElement(E_SCAN_SUMMARY);

		writer.beginElement(E_EXIT_STATUS);
		writer.endElement("SUCCESS");

		// in ms
		writer.beginElement(E_SCAN_DURATION);
		// Duration is the current time minus the scan start, in milliseconds; for example, a start
		// 2500 ms ago gives "2500 ms". A start time in the future would give a negative number.
		writer.endElement((new Date().getTime() - config.getScanDateTime().getTime()) + " ms");

		writer.beginElement(E_HIGHEST_SEVERITY_ID);
		writer.endElement(result.getHighestSeverity().getID());

		writer.beginElement(E_REVISION);
		writer.endElement("0001");

		writer.endElement();

		writer.flush();

	}

}
