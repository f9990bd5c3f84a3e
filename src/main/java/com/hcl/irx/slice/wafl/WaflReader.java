/*
 * Builds a map from each staged user class to the other user classes that share a WAFL artefact
 * with it. The constructor first collects the dotted names of the staged user class files, then
 * streams the WAFL with SAX. It opens a group at each child of the root and closes the group when
 * that child ends. Only strings that match a user class exactly after trimming join a group.
 */
package com.hcl.irx.slice.wafl;

import com.hcl.irx.stage.java.JavaStager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads friend classes from a WAFL file: every element directly under the root is one framework
 * artefact, and the user classes it names (in attribute values or text) are friends of each other.
 */
public class WaflReader {

	/**
	 * Filled only by the constructor; a missing WAFL leaves it empty.
	 */
	private HashMap<String, HashSet<String>> m_dependencies = new HashMap<String, HashSet<String>>();

	/**
	 * @param wafl The WAFL file; a missing file gives no friends.
	 * @param stager The stager whose staged user classes count.
	 * @throws ParserConfigurationException If no parser can be made.
	 * @throws SAXException If the file is not XML.
	 * @throws IOException If the file cannot be read.
	 * @throws JSONException Never here; part of the reader's contract.
	 */
	public WaflReader(File wafl, JavaStager stager) throws ParserConfigurationException, SAXException, IOException, JSONException {
		if (wafl == null || !wafl.isFile())
			return;
		final HashSet<String> user = new HashSet<String>();
		String root = stager.getStageDirectory().getAbsolutePath() + File.separator;
		for (File f : stager.getUserCodeFiles()) {
			String p = f.getAbsolutePath();
			if (p.startsWith(root) && p.endsWith(".class")) //$NON-NLS-1$
				user.add(p.substring(root.length(), p.length() - 6).replace(File.separatorChar, '.'));
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(wafl, new DefaultHandler() {
			private int m_depth;
			private HashSet<String> m_group;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				m_depth++;
				// Depth 1 is the root and depth 2 is each artefact; elements nested deeper add
				// their attributes and text to the open group.
				if (m_depth == 2)
					m_group = new HashSet<String>();
				if (m_group != null)
					for (int i = 0; i < attributes.getLength(); i++)
						add(attributes.getValue(i));
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (m_group != null)
					add(new String(ch, start, length));
			}

			private void add(String value) {
				String v = value.trim();
				if (user.contains(v))
					m_group.add(v);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (m_depth == 2 && m_group != null) {
					for (String c : m_group) {
						// Every pair in a group becomes friends both ways, e.g. {a.A, b.B} gives
						// a.A to {b.B} and b.B to {a.A}; sets merge across artefacts, and a class
						// that is alone in its group gets an empty set.
						HashSet<String> friends = m_dependencies.computeIfAbsent(c, k -> new HashSet<String>());
						for (String other : m_group)
							if (!other.equals(c))
								friends.add(other);
					}
					// Clearing the group stops text between artefacts from being collected.
					m_group = null;
				}
				m_depth--;
			}
		});
	}

	/**
	 * @return Class name to the names of its friend classes.
	 */
	public HashMap<String, HashSet<String>> getDependencies() {
		return m_dependencies;
	}
}
