/*
 * Writes a scan-information element and then flushes the writer. The element holds the scan's
 * names, its start time in two UTC formats, a fixed product name and version, the test policy name
 * and the engine version.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;

public class ScanInformationWriter {

	private static final String E_SCAN_INFO = "scan-information";
	private static final String E_SCAN_NAME = "scan-name";
	private static final String E_SCAN_FILE_NAME = "scan-file-name";
	private static final String E_ISO_DATE_TIME = "scan-date-and-time-iso";
	private static final String E_SCAN_DATE_TIME = "scan-date-and-time";
	private static final String E_PRODUCT_NAME = "product-name";
	private static final String E_PRODUCT_VERSION = "product-version";
	private static final String E_TEST_POLICY = "test-policy-name";
	private static final String E_APP_NAME = "application-id-name";
	private static final String E_ENGINE_VERSION = "engine-version";

	/**
	 * A null preset yields None; otherwise the base name of the preset file is used.
	 */
	private static String formatPresetName(File preset) {
		return (preset == null) ? "None" : FileUtil.getBaseName(preset); //$NON-NLS-1$
	}

	static void write(StAXWriter writer, ReportConfig config) throws XMLStreamException {

		writer.beginElement(E_SCAN_INFO);

		writer.beginElement(E_SCAN_NAME);
		writer.endElement(config.getScanName());

		writer.beginElement(E_SCAN_FILE_NAME);
		writer.endElement(config.getScanFileName());

		Date when = config.getScanDateTime();
		// Both timestamps are rendered in UTC, whatever the machine's default zone is.
		TimeZone utc = TimeZone.getTimeZone("UTC"); //$NON-NLS-1$
		String date = null;

		//iso date and time
		writer.beginElement(E_ISO_DATE_TIME);
		// The ZZ pattern prints a numeric offset, which is always +0000 here because the zone is
		// UTC.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ"); //$NON-NLS-1$
		df.setTimeZone(utc);
		date = df.format(when);
		writer.endElement(date);

		//date and time
		writer.beginElement(E_SCAN_DATE_TIME);
		// Month names follow the config's locale. The zone is fixed, so UTC is appended as literal
		// text; for example, a value ends in 14:05:09 UTC.
		df = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss", config.getLocale()); //$NON-NLS-1$
		df.setTimeZone(utc);
		date = df.format(when);
		writer.endElement(date + " UTC"); //$NON-NLS-1$

		writer.beginElement(E_PRODUCT_NAME);
		writer.endElement("IBM Application Security On Cloud");

		writer.beginElement(E_PRODUCT_VERSION);
		writer.endElement("1.0");
		
		writer.beginElement(E_TEST_POLICY);
		writer.endElement(formatPresetName(config.getResult().getPreset()));

		writer.beginElement(E_APP_NAME);
		// The application-id-name element repeats the scan name.
		writer.endElement(config.getScanName());
		
		writer.beginElement(E_ENGINE_VERSION);
		writer.endElement(CommonCore.getVersionInfo().getVersion());

		writer.endElement();

		// Flushing pushes this section's buffered output to the writer's destination.
		writer.flush();

	}

}
