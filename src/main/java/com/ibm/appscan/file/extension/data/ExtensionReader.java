/*
 * Parses an XML configuration file into a map of extension groups keyed by group name. The
 * constructor opens a buffered stream; getExtensionGroups reads it once through the base class,
 * which calls process for each start element, then closes the stream. Each extension element joins
 * the group element seen most recently, so element order matters.
 */
package com.ibm.appscan.file.extension.data;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.xml.XMLStreamReader;
import com.ibm.appscan.file.extension.Extension;
import com.ibm.appscan.file.extension.ExtensionGroup;
import com.ibm.appscan.file.extension.FileExtensionException;
import com.ibm.appscan.file.extension.FileExtensionXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

public class ExtensionReader extends XMLStreamReader {

	private InputStream m_input_stream; 
	private HashMap<String,ExtensionGroup> m_groups;
	private ExtensionGroup m_current_group;
	
	public ExtensionReader(File f) throws FileExtensionException {
		try {
			m_input_stream = new BufferedInputStream(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			throw new FileExtensionException(e);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap<String,ExtensionGroup> getExtensionGroups() throws FileExtensionException {
		// The map is built only on the first call, because the stream is closed after reading;
		// later calls return the same cached map.
		if(m_groups == null) {
			m_groups = new HashMap();
			try {
				read(m_input_stream);
			} catch (XMLStreamException e) {
				throw new FileExtensionException(e);
			} finally {
				IOUtil.close(m_input_stream);
			}
		}
		return m_groups;
	}

	@Override
	protected boolean process (StartElement element) {
		if(element.getName().getLocalPart().equals(FileExtensionXml.EXTENSION_GROUP)) {
			m_current_group = new ExtensionGroup( 
					getAttribute(element, FileExtensionXml.NAME),
					getAttribute(element, FileExtensionXml.DISPLAY_NAME));
			// A later group with the same name replaces the earlier one.
			m_groups.put(m_current_group.getName(),m_current_group);
		} else if(element.getName().getLocalPart().equals(FileExtensionXml.EXTENSION)) {
			// parseBoolean treats any value other than a case-insensitive "true", including null,
			// as false.
			m_current_group.addExtension(
					new Extension(
							getAttribute(element, FileExtensionXml.EXTENSION_ATT),
							Boolean.parseBoolean(getAttribute(element, FileExtensionXml.PBSA)),
							Boolean.parseBoolean(getAttribute(element, FileExtensionXml.ASSESS))
							)
					);
		}
		return super.process(element);
	}
}
