// Stand-in for com.ibm.appscan.frameworks.util.DOMParserWithLineNumbers of the framework-modelling
// engine (not to be had): a namespace-aware DOM parse that records where each element starts.
package com.ibm.appscan.frameworks.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file into a namespace-aware DOM. The xmlns declarations stay attributes of their
 * elements, and each element carries its start line and column as user data under
 * {@link #LINE_NUMBER} and {@link #COLUMN_NUMBER} (Integer). External DTDs are not loaded.
 */
public class DOMParserWithLineNumbers {
	/** User-data key of an element's start line. */
	public static final String LINE_NUMBER = "lineNumber"; //$NON-NLS-1$
	/** User-data key of an element's start column. */
	public static final String COLUMN_NUMBER = "columnNumber"; //$NON-NLS-1$

	private final Document m_document;

	/**
	 * @param fileName the file to parse
	 * @throws IOException if the file cannot be read
	 * @throws SAXException if it is not well-formed XML
	 */
	public DOMParserWithLineNumbers(String fileName) throws IOException, SAXException {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			parser.parse(new File(fileName), new Builder());
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * @return the parsed document
	 */
	public Document getDocument() {
		return m_document;
	}

	private class Builder extends DefaultHandler {
		private final Deque<Node> m_open = new ArrayDeque<Node>();
		private final StringBuilder m_text = new StringBuilder();
		private Locator m_locator;

		@Override
		public void setDocumentLocator(Locator locator) {
			m_locator = locator;
		}

		@Override
		public void startDocument() {
			m_open.push(m_document);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			flushText();
			Element element = m_document.createElementNS(uri.isEmpty() ? null : uri, qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.getQName(i);
				String attrUri = attributes.getURI(i);
				if (name.equals("xmlns") || name.startsWith("xmlns:")) { //$NON-NLS-1$ //$NON-NLS-2$
					attrUri = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
				}
				element.setAttributeNS(attrUri.isEmpty() ? null : attrUri, name, attributes.getValue(i));
			}
			element.setUserData(LINE_NUMBER, m_locator.getLineNumber(), null);
			element.setUserData(COLUMN_NUMBER, m_locator.getColumnNumber(), null);
			m_open.peek().appendChild(element);
			m_open.push(element);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			m_open.pop();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			m_text.append(ch, start, length);
		}

		private void flushText() {
			if (m_text.length() > 0) {
				m_open.peek().appendChild(m_document.createTextNode(m_text.toString()));
				m_text.setLength(0);
			}
		}
	}
}
