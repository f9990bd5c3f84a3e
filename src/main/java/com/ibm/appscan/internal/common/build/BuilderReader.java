/*
 * Builds one builder definition from a builder file while its XML is streamed. Start events record
 * the name and type of the Builder element and gather each Property name/value pair into one map.
 * When the Builder element closes, the manager is asked for the named type, the type creates a
 * definition, and the definition is initialised with the name and the gathered properties.
 * getBuilder returns the result once reading is done.
 */
package com.ibm.appscan.internal.common.build;

import com.ibm.appscan.common.build.BuilderDefinition;
import com.ibm.appscan.common.build.BuilderType;
import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

/**
 * Reads a builder file:
 * <pre>
 * &lt;Builder name="Default Tomcat JSP Compiler" type="(id of a builder type)"&gt;
 *   &lt;Property name="version" value="default"/&gt;
 * &lt;/Builder&gt;
 * </pre>
 * The definition is made by the named type and configured with the properties.
 */
public class BuilderReader extends XMLFileReader {

	private static final String E_BUILDER = "Builder"; //$NON-NLS-1$
	private static final String E_PROPERTY = "Property"; //$NON-NLS-1$
	private static final String A_NAME = "name"; //$NON-NLS-1$
	private static final String A_TYPE = "type"; //$NON-NLS-1$
	private static final String A_VALUE = "value"; //$NON-NLS-1$

	private BuildManager m_manager;
	private String m_name;
	private String m_type;
	/**
	 * Gathers properties across the whole file. If a name appears twice, the later value replaces
	 * the earlier one.
	 */
	private Map<String, String> m_properties = new HashMap<String, String>();
	private BuilderDefinition m_builder;

	/**
	 * @param file the builder file
	 * @param manager knows the builder types
	 */
	public BuilderReader(File file, BuildManager manager) {
		super(file);
		m_manager = manager;
	}

	@Override
	protected boolean process(StartElement start) {
		String element = start.getName().getLocalPart();
		if (E_BUILDER.equals(element)) {
			// A second Builder element would replace the name and type, but the properties
			// gathered so far would stay in the map.
			m_name = getAttribute(start, A_NAME);
			m_type = getAttribute(start, A_TYPE);
		} else if (E_PROPERTY.equals(element)) {
			String name = getAttribute(start, A_NAME);
			String value = getAttribute(start, A_VALUE);
			// A Property missing either attribute is skipped, not stored with a null.
			if (name != null && value != null)
				m_properties.put(name, value);
		}
		return true;
	}

	@Override
	protected boolean process(EndElement end) {
		// If the Builder element lacks a name or a type, its end is treated like any other
		// element: true is returned and no definition is made.
		if (E_BUILDER.equals(end.getName().getLocalPart()) && m_name != null && m_type != null) {
			// An unknown type id gives null here, and m_builder then stays null.
			BuilderType<? extends BuilderDefinition> type = m_manager.getBuilderType(m_type);
			if (type != null) {
				BuilderDefinition builder = type.create();
				// If init returns false, the definition is thrown away, so getBuilder returns
				// null.
				if (builder.init(m_name, m_properties))
					m_builder = builder;
			}
			// False is returned only here, after a Builder element that had both a name and a type
			// has closed.
			return false;
		}
		return true;
	}

	/**
	 * @return the definition read, or null if the file names no known type or the type refused
	 *         the properties
	 */
	public BuilderDefinition getBuilder() {
		return m_builder;
	}
}
