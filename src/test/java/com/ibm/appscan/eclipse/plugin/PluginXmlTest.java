/*
 * Checks the plug-in's descriptors against the compiled code: every class attribute in plugin.xml
 * and the manifest's Bundle-Activator must load, the Bundle-SymbolicName must begin with
 * Activator.PLUGIN_ID, and a fixed list of ids must appear among plugin.xml's id attributes.
 * plugin.xml comes from the class path, but the manifest is opened at a path relative to the
 * working directory, so the test must run from the project folder.
 */
package com.ibm.appscan.eclipse.plugin;

import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The plug-in's descriptors name classes that exist, and declare the ids that the code names.
 */
public class PluginXmlTest {

	@Test
	public void descriptorsNameExistingClassesAndIds() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		Document plugin;
		try (InputStream in = loader.getResourceAsStream("plugin.xml")) { //$NON-NLS-1$
			plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		NodeList classes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//@class", plugin, XPathConstants.NODESET); //$NON-NLS-1$
		// Without this check, an empty match would let the loop below pass while checking nothing.
		assertTrue(classes.getLength() > 0);
		// Loading with initialize set to false loads each class without running its static
		// initializers; a missing class fails with ClassNotFoundException.
		for (int i = 0; i < classes.getLength(); i++)
			Class.forName(classes.item(i).getNodeValue(), false, loader);

		Manifest manifest;
		try (InputStream in = new FileInputStream("src/main/plugin/META-INF/MANIFEST.MF")) { //$NON-NLS-1$
			manifest = new Manifest(in);
		}
		Class.forName(manifest.getMainAttributes().getValue("Bundle-Activator"), false, loader); //$NON-NLS-1$
		assertTrue(manifest.getMainAttributes().getValue("Bundle-SymbolicName").startsWith(Activator.PLUGIN_ID + ";")); //$NON-NLS-1$ //$NON-NLS-2$

		NodeList idNodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//@id", plugin, XPathConstants.NODESET); //$NON-NLS-1$
		// Each id is followed by a space and the whole string is padded below, so each expected id
		// must match a whole id and not part of a longer one.
		String ids = ""; //$NON-NLS-1$
		for (int i = 0; i < idNodes.getLength(); i++)
			ids += idNodes.item(i).getNodeValue() + " "; //$NON-NLS-1$
		for (String id : new String[] { "com.ibm.appscan.eclipse.plugin.prepareCommand", "saveLocation", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.appscan.eclipse.plugin.views.ScansView", "com.ibm.appscan.eclipse.plugin.views.HTMLReportView", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.appscan.eclipse.plugin.scanResultEditor", "com.ibm.appscan.eclipse.plugin.issuesEditor", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.appscan.discovery.eclipse.reader.application" }) //$NON-NLS-1$
			assertTrue(id, (" " + ids + " ").contains(" " + id + " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
