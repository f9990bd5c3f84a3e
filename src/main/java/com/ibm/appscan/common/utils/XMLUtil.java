/*
 * Parses an XML string into a DOM document with a parser that refuses any DOCTYPE declaration.
 */
package com.ibm.appscan.common.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
public class XMLUtil {

	/**
	 * Parses XML text; document types and external entities are refused.
	 * @param xml the text
	 * @return the document
	 * @throws ParserConfigurationException if no parser can be made
	 * @throws SAXException if the text is not well-formed XML
	 * @throws IOException if the text cannot be read
	 */
	public static Document parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this feature on, text holding a DOCTYPE fails with a SAXException instead of being
		// parsed, so no entity declared there is ever expanded. A factory that lacks the feature
		// throws ParserConfigurationException here.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
		// The text arrives as characters through a StringReader, so an encoding named in the XML
		// declaration is not used to decode it.
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
