/*
 * A template for subclasses that write one XML file. saveXml opens a DOMWriter on getFileName() in
 * the output folder, lets writeXml fill it, and writes it out indented. Because DOMWriter opens
 * the file first, the file exists before writeXml runs and remains empty if writeXml throws.
 */
package com.ibm.appscan.common.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * An XML file in an output folder, written in one go by a subclass.
 */
public abstract class XmlFileWriter {

	private File m_outputDir;

	/**
	 * @param outputDir the folder the file goes in
	 */
	public XmlFileWriter(File outputDir) {
		m_outputDir = outputDir;
	}

	/**
	 * Writes the document's elements.
	 * @param writer the document writer
	 */
	protected abstract void writeXml(DOMWriter writer);

	/**
	 * @return the name of the file in the output folder
	 */
	protected abstract String getFileName();

	/**
	 * Writes the file, indented.
	 * @throws TransformerException if it cannot be written
	 * @throws ParserConfigurationException if no document can be made
	 * @throws IOException if the file cannot be created
	 */
	public void saveXml() throws TransformerException, ParserConfigurationException, IOException {
		DOMWriter writer = new DOMWriter(m_outputDir, getFileName(), DocumentBuilderFactory.newInstance().newDocumentBuilder());
		writeXml(writer);
		// A transformer made without a stylesheet copies the document unchanged, and INDENT only
		// adds line breaks and indentation.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		writer.write(transformer);
	}

	/**
	 * @return the folder the file goes in
	 */
	protected File getOutputDir() {
		return m_outputDir;
	}

	/**
	 * @param file a file under the output folder
	 * @return its path relative to the output folder, with '/' separators
	 */
	protected String getRelativePathToBasePath(File file) {
		// Both paths are made absolute and normalized first, so a relative output folder still
		// matches. Output folder "/out" with "/out/sub/b.xml" gives "sub/b.xml". A file outside
		// the folder gives a path starting with "..", and on Windows a file on another drive makes
		// relativize throw IllegalArgumentException.
		return m_outputDir.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString().replace(File.separatorChar, '/');
	}
}
