/*
 * Serializes every group of an ExtensionManager into one UTF-8 XML file through StAX, taking
 * element and attribute names from FileExtensionXml. Groups and their extensions are written in
 * the order their maps iterate. Each extension becomes an empty element with its three attributes.
 */
package com.ibm.appscan.file.extension.data;

import com.ibm.appscan.file.extension.Extension;
import com.ibm.appscan.file.extension.ExtensionGroup;
import com.ibm.appscan.file.extension.ExtensionManager;
import com.ibm.appscan.file.extension.FileExtensionException;
import com.ibm.appscan.file.extension.FileExtensionXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the extension groups of an ExtensionManager in the form that ExtensionReader reads.
 */
public class ExtensionWriter {

	private File m_file;

	/**
	 * @param f the file to write.
	 */
	public ExtensionWriter(File f) {
		m_file = f;
	}

	/**
	 * Writes every group of the manager, with its extensions.
	 * 
	 * @param manager the manager whose groups are written.
	 * @throws FileExtensionException if the groups cannot be read or the file cannot be written.
	 */
	public void save(ExtensionManager manager) throws FileExtensionException {
		// try-with-resources closes the stream even when writing fails. FileOutputStream truncates
		// the file as soon as it is opened.
		try (OutputStream out = new FileOutputStream(m_file)) {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			w.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			w.writeStartElement(FileExtensionXml.FILE_EXTENSIONS);
			for (ExtensionGroup group : manager.getGroups().values()) {
				w.writeStartElement(FileExtensionXml.EXTENSION_GROUP);
				w.writeAttribute(FileExtensionXml.NAME, group.getName());
				// A null display name leaves the attribute out rather than writing an empty one;
				// name is always written.
				if (group.getDisplayName() != null)
					w.writeAttribute(FileExtensionXml.DISPLAY_NAME, group.getDisplayName());
				for (Extension ext : group.getExtensions().values()) {
					w.writeEmptyElement(FileExtensionXml.EXTENSION);
					w.writeAttribute(FileExtensionXml.EXTENSION_ATT, ext.getExtension());
					// The flags are written as "true" or "false" by String.valueOf.
					w.writeAttribute(FileExtensionXml.PBSA, String.valueOf(ext.isPbsa()));
					w.writeAttribute(FileExtensionXml.ASSESS, String.valueOf(ext.isAssess()));
				}
				w.writeEndElement();
			}
			w.writeEndElement();
			w.writeEndDocument();
			// Closing an XMLStreamWriter does not close the underlying stream; the try block does
			// that.
			w.close();
		} catch (IOException | XMLStreamException e) {
			// Both I/O and XML errors surface as one FileExtensionException, with the original
			// error as its cause.
			throw new FileExtensionException(e);
		}
	}
}
