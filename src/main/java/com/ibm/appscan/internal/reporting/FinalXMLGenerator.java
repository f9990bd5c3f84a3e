package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;
import com.ibm.appscan.reporting.XMLGenException;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.xml.stream.XMLStreamException;

/**
 * Generator of the final XML file.
 */
public class FinalXMLGenerator {

	// elements
	private static final String E_XML_REPORT = "xml-report";
	private static final String E_PREFACE = "preface";

	// attributes
	private static final String A_NAME = "name";
	private static final String A_VERSION = "xmlExportVersion";
	private static final String A_TECH = "technology";

	private ReportConfig m_config;

	/**
	 * Constructs a new final XML generator.
	 * 
	 * @param config
	 *            the {@link ReportConfig} used for generation.
	 * @throws XMLGenException
	 */
	public FinalXMLGenerator(ReportConfig config) throws XMLGenException {
		m_config = config;
	}

	private ResourceBundle getDictionary() {
		// Standard ResourceBundle lookup: it falls back to less specific locales and then to the
		// base bundle, and throws MissingResourceException when none exists.
		return ResourceBundle.getBundle(
				"com.ibm.appscan.internal.reporting.dictionary", m_config.getLocale()); //$NON-NLS-1$
	}

	// Writes the issue-group subtree to a temp file
	private Advisories writeIssueGroup(File output) throws IOException,
			XMLStreamException {

		// The writer is closed even when writing fails, before the temp file is read back.
		StAXWriter writer = new StAXWriter(output);
		try {
			return IssueGroupWriter.write(writer, m_config);
		} finally {
			IOUtil.close(writer);
		}
	}

	// Appends a file to a writer
	private void appendIssueGroup(File input, StAXWriter writer)
			throws IOException, XMLStreamException {
		// The stream is closed in all cases before the finally block in generate deletes the file.
		InputStream in = new BufferedInputStream(new FileInputStream(input));
		try {
			writer.appendFragment(in);
		} finally {
			IOUtil.close(in);
		}
	}

	/**
	 * Generates the final XML file.
	 * 
	 * @return the generated file
	 * @throws XMLGenException
	 */
	public File generate() throws XMLGenException {

		IAnalysisResult result = m_config.getResult();
		// The output sits beside the analysis output. For base name "app" this gives
		// app-final.xml, with app-final.xml.temp in the same directory.
		File outputFile = new File(result.getAnalysisOutput().getParentFile(),
				m_config.getBaseName() + "-final.xml"); //$NON-NLS-1$
		// The issue-group subtree is written to a temp file first, since the
		// advisory data it collects is needed for the groups that precede it.
		File tempFile = new File(outputFile.getParent(), outputFile.getName()
				+ ".temp"); //$NON-NLS-1$

		StAXWriter writer = null;
		try {
			// Write startup elements and subtrees
			writer = new StAXWriter(outputFile);
			writer.beginElement(E_XML_REPORT);
			writer.setAttribute(A_NAME, m_config.getMessages().getMessage(
					"report.name")); //$NON-NLS-1$
			writer.setAttribute(A_VERSION, "2.4"); //$NON-NLS-1$
			writer.setAttribute(A_TECH, "SAST"); //$NON-NLS-1$

			ResourceBundle dictionary = getDictionary();
			DictionaryWriter.write(writer, dictionary);
			LayoutWriter.write(writer, dictionary, m_config);
			ContentWriter.write(writer, m_config);
			writer.beginElement(E_PREFACE);
			SampleWriter.write(writer, m_config);
			writer.endElement();

			// Write issue-group subtree to the temp file and aggregate advisory
			// and cause data
			Advisories advisories = writeIssueGroup(tempFile);

			// Write out advisory-group, itype-group, fix-rec-group, scan-info,
			// and the subtree that was written to the temp file
			AdvisoryGroupWriter.write(writer, advisories, m_config);
			// These groups read the Advisories collected by the issue-group pass, so they must
			// follow writeIssueGroup.
			IssueTypeGroupWriter.write(writer, advisories, m_config);
			FixRecommendationGroupWriter.write(writer, advisories, m_config);
			ScanInformationWriter.write(writer, m_config);
			appendIssueGroup(tempFile, writer);

			// Write cause-group, risk-group and scan-summary
			writer.flush();
			// The cause and risk groups also use the collected advisories, and they come after the
			// appended issue group.
			CauseGroupWriter.write(writer, advisories);
			SecurityRiskGroupWriter.write(writer, advisories);
			ScanSummaryWriter.write(writer, m_config);

			writer.endElement();
			return outputFile;
			
		} catch (IOException e) {
			// Both I/O and stream failures reach callers as XMLGenException.
			throw new XMLGenException(e);
		} catch (XMLStreamException e) {
			throw new XMLGenException(e);
		} finally {
			IOUtil.close(writer);
			// The temp file is removed on success and on failure alike. The final file stays in
			// place even after an error.
			tempFile.delete();
		}
	}

}
