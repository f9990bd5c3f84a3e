/*
 * Appends an optional sample-trace element to a report, holding a fixed trace fragment followed by
 * the best locale match of a documentation fragment. Each stream is closed after use.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;

import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.stream.XMLStreamException;

public class SampleWriter {

	private static final String E_SAMPLE = "sample-trace"; //$NON-NLS-1$

	private static InputStream fetchInput(String bundle, String ext, Locale locale) {

		ResourceBundle.Control ctrl = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT);

		// Tries candidate locales from most to least specific, resolved relative to this class's
		// package. For example, fr_FR tries trace-doc_fr_FR.xml, then trace-doc_fr.xml, then
		// trace-doc.xml. Returns null if none of them exists.
		for (Locale loc : ctrl.getCandidateLocales(bundle, locale)) {
			String bname = ctrl.toBundleName(bundle, loc);
			String rname = ctrl.toResourceName(bname, ext);
			InputStream input = SampleWriter.class.getResourceAsStream(rname);
			if (input != null)
				return input;
		}

		return null;
	}

	private static void appendFragment(StAXWriter writer, InputStream input, boolean unescape) throws XMLStreamException {
		// A missing resource adds nothing instead of failing.
		if (input == null) return;
		try {
			writer.appendFragment(input, unescape);
		} finally {
			IOUtil.close(input); // ensure closed
		}
	}

	static void write(StAXWriter writer, ReportConfig config) throws XMLStreamException {
		if (!config.includeSample())
			return;
		writer.beginElement(E_SAMPLE);
		appendFragment(writer, SampleWriter.class.getResourceAsStream("trace.xml"), false); //$NON-NLS-1$
		appendFragment(writer, fetchInput("trace-doc", "xml", config.getLocale()), true); //$NON-NLS-1$
		writer.endElement();
		writer.flush();
	}

}
