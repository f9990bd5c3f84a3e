// Stand-in for com.ibm.appscan.frameworks.parsers.deploymentDescriptorParser.DOMBasedDeploymentDescriptorInfo
// of the framework-modelling engine (not to be had): what a web.xml declares about servlets.
package com.ibm.appscan.frameworks.parsers.deploymentDescriptorParser;

import com.ibm.appscan.frameworks.util.DOMParserWithLineNumbers;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The servlets, their init parameters and mappings, and the context parameters of a web.xml
 * (with or without the Java EE namespace). Texts are trimmed.
 */
public class DOMBasedDeploymentDescriptorInfo {
	private final Map<String, String> m_servletClasses = HashMapFactory.make();
	private final Map<String, List<Pair<String, String>>> m_initParams = HashMapFactory.make();
	private final Map<String, List<String>> m_servletMappings = HashMapFactory.make();
	private final Map<String, String> m_contextParams = HashMapFactory.make();

	/**
	 * @param fileName the web.xml to read
	 * @throws IOException if it cannot be read
	 * @throws SAXException if it is not well-formed XML
	 */
	public DOMBasedDeploymentDescriptorInfo(String fileName) throws IOException, SAXException {
		Document document = new DOMParserWithLineNumbers(fileName).getDocument();
		for (Element servlet : elements(document, "servlet")) { //$NON-NLS-1$
			String name = childText(servlet, "servlet-name"); //$NON-NLS-1$
			m_servletClasses.put(name, childText(servlet, "servlet-class")); //$NON-NLS-1$
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			for (Element param : children(servlet, "init-param")) { //$NON-NLS-1$
				params.add(Pair.make(childText(param, "param-name"), childText(param, "param-value"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			m_initParams.put(name, params);
		}
		for (Element mapping : elements(document, "servlet-mapping")) { //$NON-NLS-1$
			List<String> patterns = m_servletMappings.computeIfAbsent(childText(mapping, "servlet-name"), k -> new ArrayList<String>()); //$NON-NLS-1$
			for (Element pattern : children(mapping, "url-pattern")) { //$NON-NLS-1$
				patterns.add(pattern.getTextContent().trim());
			}
		}
		for (Element param : elements(document, "context-param")) { //$NON-NLS-1$
			m_contextParams.put(childText(param, "param-name"), childText(param, "param-value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param servletClass a class name
	 * @return the names of the servlets of that class, in file order
	 */
	public Collection<String> getServletNamesForServletClass(String servletClass) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, String> servlet : m_servletClasses.entrySet()) {
			if (servletClass.equals(servlet.getValue())) {
				result.add(servlet.getKey());
			}
		}
		return result;
	}

	/**
	 * @param name a context parameter's name
	 * @return its value, or null
	 */
	public String getContextParamValue(String name) {
		return m_contextParams.get(name);
	}

	/**
	 * @param servletName a servlet's name
	 * @return its init parameters (name, value) in file order; empty for an unknown servlet
	 */
	public List<Pair<String, String>> getInitParamsForServletName(String servletName) {
		return m_initParams.getOrDefault(servletName, Collections.<Pair<String, String>>emptyList());
	}

	/**
	 * @return the names of all servlets
	 */
	public Set<String> getServletNames() {
		return HashSetFactory.make(m_servletClasses.keySet());
	}

	/**
	 * @return the URL patterns by servlet name
	 */
	public Map<String, List<String>> getServletMappings() {
		return m_servletMappings;
	}

	private static List<Element> elements(Document document, String localName) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = document.getElementsByTagNameNS("*", localName); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName.equals(child.getLocalName())) {
				result.add((Element) child);
			}
		}
		return result;
	}

	private static String childText(Element parent, String localName) {
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0).getTextContent().trim();
	}
}
