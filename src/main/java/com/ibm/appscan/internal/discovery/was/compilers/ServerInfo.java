package com.ibm.appscan.internal.discovery.was.compilers;

import com.ibm.appscan.common.xml.XMLFileReader;
import com.ibm.appscan.common.xml.XMLStreamReader;
import com.ibm.appscan.discovery.was.IVersionConstants;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

/**
 * Information about the Websphere server
 * 
 *
 */
public class ServerInfo extends XMLFileReader {
	private static final String PRODUCT_MARKER = "properties/version/WAS.product";  //$NON-NLS-1$
	
	private static final String E_VERSION = "version"; //$NON-NLS-1$
	
	private String m_version = null;

	/**
	 * Return the server information
	 * @param serverHome
	 * @return configuration object or null if not a valid WebSphere home directory
	 */
	static ServerInfo readServerInfo(File serverHome) {
		// No marker file means this is not a WebSphere home, and null is returned without reading.
		File productMarker = new File(serverHome, PRODUCT_MARKER);
		
		if (productMarker.isFile()) {
			ServerInfo server = new ServerInfo(productMarker);
			
			try {
				server.read();
				
				// A product file whose version is missing or unsupported also gives null.
				return server.getVersion() == null ? null : server;
			} catch (FileNotFoundException e) {
				// Bad data
			} catch (XMLStreamException e) {
				// Bad data
			}
		}
		return null;
	}

	/**
	 * Construct an instance of server info
	 * @param productMarker
	 */
	private ServerInfo(File productMarker) {
		super(productMarker);
	}

	/**
	 * Check that this is a version we know about
	 * @param version
	 */
	private void checkVersion(String version) {
		for (String supportedVersion : IVersionConstants.VERSIONS) {
			if ((version + '.').startsWith(supportedVersion + '.')) {
				m_version = supportedVersion;
				break;
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.xml.XMLFileReader#process(javax.xml.stream.events.StartElement, com.ibm.appscan.common.xml.XMLStreamReader.ElementValue)
	 */
	@Override
	protected boolean process(StartElement element, XMLStreamReader.ElementValue value) throws XMLStreamException {
		// Returns false once the version element is handled and true for any other element.
		if (E_VERSION.equals(element.getName().getLocalPart())) {
			checkVersion(value.getText());
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the WebSphere version or null
	 * @return version
	 */
	String getVersion() {
		return m_version;
	}
}
