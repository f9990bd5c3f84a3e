/*
 * Parses the plug-in descriptor from the test class path, gathers every class name it carries in
 * tag text or in attributes, and checks that each one loads.
 */
package com.ibm.appscan.intellij.plugin;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every class that the plug-in descriptor names can be loaded.
 */
public class PluginXmlTest {

	@Test
	public void everyNamedClassLoads() throws Exception {
		Element root;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		List<String> names = new ArrayList<String>();
		// The "*" wildcard returns every element in document order, however deeply nested.
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			// Text of any element whose tag ends in -class is trimmed, since the XML may indent
			// it.
			if (element.getTagName().endsWith("-class"))
				names.add(element.getTextContent().trim());
			for (String attribute : new String[] { "class", "implementation" })
				if (element.hasAttribute(attribute))
					names.add(element.getAttribute(attribute));
		}
		// A floor of nine names keeps the test from passing when the scan finds almost nothing.
		assertTrue(names.size() >= 9);
		// Passing false loads each class without running its static initializers; a class that is
		// not there throws ClassNotFoundException and fails the test.
		for (String name : names)
			Class.forName(name, false, getClass().getClassLoader());
	}
}
