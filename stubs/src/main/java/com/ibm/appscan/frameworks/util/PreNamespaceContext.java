// Stand-in for com.ibm.appscan.frameworks.util.PreNamespaceContext of the framework-modelling engine
// (not to be had): binds the XPath prefix "pre" to one namespace.
package com.ibm.appscan.frameworks.util;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context in which "pre" means the given namespace.
 */
public class PreNamespaceContext implements NamespaceContext {
	/** The bound prefix. */
	public static final String PREFIX = "pre"; //$NON-NLS-1$

	private final String m_namespaceURI;

	/**
	 * @param namespaceURI the namespace "pre" stands for
	 */
	public PreNamespaceContext(String namespaceURI) {
		m_namespaceURI = namespaceURI;
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (PREFIX.equals(prefix)) {
			return m_namespaceURI;
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		return XMLConstants.NULL_NS_URI;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		return m_namespaceURI.equals(namespaceURI) ? PREFIX : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		return prefix == null ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
	}
}
