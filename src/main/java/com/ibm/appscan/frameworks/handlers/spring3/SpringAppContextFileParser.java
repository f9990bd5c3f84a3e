/*
 * Parses one Spring application-context XML file in the constructor and keeps what it finds: the
 * component-scan base packages, a Spring version number read from the schema location, and a flag
 * read by isJSR303BeanValidatorEnabled. The constructor first reads the namespace URIs declared on
 * the root beans element, because populate and its XPath helpers need them. A known URI is bound
 * to the "pre:" prefix in queries; an unknown one makes the queries drop that prefix. After
 * construction the object only hands out the collected state through its getters.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.util.DOMParserWithLineNumbers;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.frameworks.util.PreNamespaceContext;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.util.collections.HashSetFactory;

import java.io.IOException;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SpringAppContextFileParser {
	private String applicationContextFileName;
	private Set<String> autoBeanDiscoverPackages;

	private Set<InternalResourceViewResolver> viewResolverList;

	public Set<InternalResourceViewResolver> getViewResolverList() {
		return viewResolverList;
	}

	/**
	 * Holds -1.0f until a version is parsed, and again after a parse failure;
	 * getSpringVersionNumber treats that value as "not found".
	 */
	private float springVersionNumber;
	private boolean hasMVCAnnotationDriven;
	/**
	 * Each URI is null when the root element does not declare the matching xmlns attribute, which
	 * switches the XPath queries to unprefixed names.
	 */
	private String defaultNamespaceURI, contextNamespaceURI, xsiNamespaceURI,
			mvcNamespaceURI;

	public SpringAppContextFileParser(String filename) throws IOException,
			SAXException {
		autoBeanDiscoverPackages = HashSetFactory.make();
		viewResolverList = HashSetFactory.make();
		springVersionNumber = -1.0f;
		hasMVCAnnotationDriven = false;
		this.applicationContextFileName = filename;

		// Parsing happens right away, so IOException and SAXException leave the constructor and no
		// partly filled parser is returned.
		DOMParserWithLineNumbers parser = new DOMParserWithLineNumbers(filename);
		Document document = parser.getDocument();
		// A null prefix reads the plain "xmlns" attribute, that is the default namespace.
		defaultNamespaceURI = getNamespaceURI(document, null);
		contextNamespaceURI = getNamespaceURI(document, "context");
		xsiNamespaceURI = getNamespaceURI(document, "xsi");
		mvcNamespaceURI = getNamespaceURI(document, "mvc");
		// In case the context file made its default namespace
		// http://www.springframework.org/schema/mvc. Then the "mvc" prefix
		// would not be present.
		if (mvcNamespaceURI == null && defaultNamespaceURI != null
				&& defaultNamespaceURI.endsWith("/mvc"))
			mvcNamespaceURI = defaultNamespaceURI;

		// Collect component-scan packages, Spring version and annotation-driven info
		populate(document);
	}

	public String getApplicationContextFileName() {
		return applicationContextFileName;
	}

	public Set<String> getAutoBeanDiscoverPackages() {
		return autoBeanDiscoverPackages;
	}

	public float getSpringVersionNumber() {
		// Warns on every call while the version is unknown, but still returns the sentinel, so
		// callers must check for -1.0f themselves.
		if (springVersionNumber == -1.0f) {
			TaintLogger.i().getLogger()
					.warn(Messages.getString("framework.failure.getting.from",
							new Object[] { "version", applicationContextFileName }));
		}
		return springVersionNumber;
	}

	public boolean isJSR303BeanValidatorEnabled() {
		// TODO: Confirm that annotation-driven support JSR-303
		return hasMVCAnnotationDriven;
	}

	/**
	 * Runs the steps in order: component-scan with the context namespace, version from root
	 * attributes, then annotation-driven with the mvc namespace. An XPathExpressionException from
	 * an earlier step skips the later ones, so hasMVCAnnotationDriven can stay false.
	 */
	private void populate(Document doc) {
		XPath xpath;
		try {
			// handle component-scan node
			xpath = createXPath(contextNamespaceURI);
			handleBeanAutoDiscovery(doc, xpath);
			// Get spring version info
			handleSpringVersionInfo(doc);

			// handle mvc:annotation-driven node
			xpath = createXPath(mvcNamespaceURI);
			handleMVCAnnotationDrivenNode(doc, xpath);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	// <context:component-scan> notation may look like this:
	// <context:component-scan base-package="com.example.web" />
	private void handleBeanAutoDiscovery(Document doc, XPath xpath)
			throws XPathExpressionException {
		// The leading "//" matches component-scan elements at any depth; with no context URI the
		// query becomes "//component-scan".
		NodeList autoScanComponentNodes = (NodeList) xpath.compile(
				adjustNS("//pre:component-scan", contextNamespaceURI))
				.evaluate(doc, XPathConstants.NODESET);

		// for each <context:component-scan> node, collect the base package
		for (int i = 0; i < autoScanComponentNodes.getLength(); i++) {
			Node autoScanComponentNode = autoScanComponentNodes.item(i);
			// Evaluating to a string gives "" when base-package is missing, so an empty entry can
			// be added; a value such as "a.b,c.d" is stored as one entry, and repeats collapse in
			// the set.
			String packageName = xpath.compile(
					adjustNS("@base-package", contextNamespaceURI)).evaluate(
					autoScanComponentNode);
			autoBeanDiscoverPackages.add(packageName);
		}
	}

	private void handleSpringVersionInfo(Document document) {
		TaintLogger.i().getLogger().info(Messages.getString("framework.examine", new Object[] { "version" }));

		// Only direct children of the document whose node name is exactly "beans" are checked
		// here; unlike getNamespaceURI there is no local-name fallback, so a prefixed root ends
		// the search.
		NodeList childNodes = document.getChildNodes();
		Node beansNode = null;
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeName().equals("beans")) {
				beansNode = child;
				break;
			}
		}
		if (beansNode == null)
			return;

		NamedNodeMap attributes = beansNode.getAttributes();
		if (attributes == null)
			return;
		// The lookup uses the literal qualified name, so the attribute is found only when it is
		// written with the "xsi" prefix.
		Node schemaLocationAttr = attributes.getNamedItem("xsi:schemaLocation");
		if (schemaLocationAttr == null)
			return;

		String schemaLocations = schemaLocationAttr.getNodeValue();
		String springSchemaLoc = "http://www.springframework.org/schema/mvc/spring-mvc-";
		// The mvc schema location is preferred, and the beans schema location is used only when
		// the mvc one is not found past position 0.
		int index = schemaLocations.indexOf(springSchemaLoc);
		if (index <= 0) {
			springSchemaLoc = "http://www.springframework.org/schema/beans/spring-beans-";
			index = schemaLocations.indexOf(springSchemaLoc);
		}

		if (index > 0) {
			index += springSchemaLoc.length();
			// Takes exactly three characters after the matched prefix, e.g.
			// ".../spring-beans-3.0.xsd" gives "3.0", which parses to 3.0f.
			String springVersion = schemaLocations.substring(index, index + 3);
			try {
				springVersionNumber = Float.valueOf(springVersion).floatValue();
			} catch (NumberFormatException e) {
				// Restores the sentinel so the getter warns about a version string that is not a
				// number.
				springVersionNumber = -1.0f;
			}
			TaintLogger.i().getLogger()
					.info(Messages.getString("framework.found",
							new Object[] { "version=" + Float.toString(springVersionNumber) }));
		}
	}

	private void handleMVCAnnotationDrivenNode(Document doc, XPath xpath)
			throws XPathExpressionException {
		// Same query pattern as component-scan, bound to the mvc namespace or unprefixed when none
		// is known.
		NodeList MVCAnnotationDrivenNode = (NodeList) xpath.compile(
				adjustNS("//pre:annotation-driven", mvcNamespaceURI)).evaluate(
				doc, XPathConstants.NODESET);

		// Generally, there is only one mvc:annotation-driven in each
		// application
		if (MVCAnnotationDrivenNode.getLength() > 0) {
			TaintLogger.i().getLogger()
					.info(Messages.getString("framework.node.found", new Object[] { "annotation-driven" }));
			// Both branches set the flag to true, so once this method runs,
			// isJSR303BeanValidatorEnabled returns true.
			hasMVCAnnotationDriven = true;
		} else {
			// TODO: JSR 303 support seems to be enabled by default whenever
			// jsr303 is found on the classpath.
			// Temporarily enable always for JSR303 support
			hasMVCAnnotationDriven = true;
		}
	}

	/*
	 * Without a namespace URI, all pre: prefixes are removed from the query.
	 */
	private String adjustNS(String query, String namespaceURI) {
		// For example, "//pre:annotation-driven" stays as is when a URI is known and becomes
		// "//annotation-driven" otherwise.
		return (namespaceURI != null) ? query : query.replaceAll("pre:", "");
	}

	/*
	 * Binds the pre: prefix to the given namespace URI, if there is one.
	 */
	private XPath createXPath(String namespaceURI) {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// With no namespace context, the unprefixed names produced by adjustNS match only elements
		// that are in no namespace.
		if (namespaceURI != null)
			xpath.setNamespaceContext(new PreNamespaceContext(namespaceURI));
		return xpath;
	}

	/*
	 * Reads the namespace URI declared for the given prefix (or the default
	 * namespace when prefix is null) on the beans root element.
	 */
	private String getNamespaceURI(Document document, String prefix) {
		// Looks for an exact "beans" node name first, then falls back to the local name so that a
		// prefixed root can still be found when the parser records local names.
		NodeList childNodes = document.getChildNodes();
		Node webAppNode = null;
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeName().equals("beans")) {
				webAppNode = child;
				break;
			}
		}
		if (webAppNode == null) {
			// Check if localName is equal to "beans".
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				if ("beans".equals(child.getLocalName())) {
					webAppNode = child;
					break;
				}
			}
		}

		if (webAppNode == null)
			return null;
		NamedNodeMap attributes = webAppNode.getAttributes();
		if (attributes == null)
			return null;
		// For example, prefix "mvc" reads "xmlns:mvc", while null reads "xmlns".
		String attrName = (prefix == null ? "xmlns" : "xmlns:" + prefix);
		Node nsAttribute = attributes.getNamedItem(attrName);
		if (nsAttribute == null)
			return null;
		return nsAttribute.getNodeValue();
	}

	/**
	 * Expects the context file path in args[0]; it only parses the file and prints a marker line,
	 * without printing any results.
	 */
	public static void main(String[] args) {
		try {
			new SpringAppContextFileParser(args[0]);

			System.out.println("-----Finished parsing context file---------");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
