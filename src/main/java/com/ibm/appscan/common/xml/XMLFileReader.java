/*
 * Reads one XML file by opening it and passing the stream to the inherited stream reader, which
 * drives the process methods of subclasses; the file is closed however reading ends.
 */
package com.ibm.appscan.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

/**
 * Reads an XML file, passing its elements to the process methods.
 */
public abstract class XMLFileReader extends XMLStreamReader {

	private File m_file;

	/**
	 * @param file the XML file
	 */
	public XMLFileReader(File file) {
		// Only the path is kept, and each read call opens the file anew, so the same reader can
		// read it again.
		m_file = file;
	}

	/**
	 * Reads the whole file.
	 * @throws FileNotFoundException if the file cannot be opened
	 * @throws XMLStreamException if it is not well-formed XML
	 */
	public void read() throws FileNotFoundException, XMLStreamException {
		InputStream in = new FileInputStream(m_file);
		try {
			read(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing was written, so a failed close loses nothing
			}
		}
	}
}
