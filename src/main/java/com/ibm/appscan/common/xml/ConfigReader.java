/*
 * Fills a map supplied by the caller with name/value pairs read from Setting elements of an XML
 * file; the base reader hands each start element to process.
 */
package com.ibm.appscan.common.xml;

import java.io.File;
import java.util.Map;

import javax.xml.stream.events.StartElement;

/**
 * Reads a settings file into a map. The format is
 * <pre>
 * &lt;Settings&gt;
 *   &lt;Setting name="key" value="value"/&gt;
 * &lt;/Settings&gt;
 * </pre>
 * A later setting of the same name replaces an earlier one; a setting without a name or value
 * is skipped.
 */
public class ConfigReader extends XMLFileReader {

	private static final String E_SETTING = "Setting"; //$NON-NLS-1$
	private static final String A_NAME = "name"; //$NON-NLS-1$
	private static final String A_VALUE = "value"; //$NON-NLS-1$

	/**
	 * The map is filled in place and never cleared, so values already in it stay unless a setting
	 * of the same name replaces them.
	 */
	private Map<String, String> m_settings;

	/**
	 * @param file the settings file
	 * @param settings the map the settings are put in
	 */
	public ConfigReader(File file, Map<String, String> settings) {
		super(file);
		m_settings = settings;
	}

	@Override
	protected boolean process(StartElement start) {
		// Only the local name is compared, so a namespace prefix on Setting does not matter.
		if (E_SETTING.equals(start.getName().getLocalPart())) {
			String name = getAttribute(start, A_NAME);
			String value = getAttribute(start, A_VALUE);
			if (name != null && value != null)
				m_settings.put(name, value);
		}
		return true;
	}
}
