/*
 * Loads settings from the config directory into one map on first use and answers typed lookups
 * from it. getConfiguration fills the map once, using one ConfigReader per matching file, and
 * every getter reads through it. Later edits to the files are therefore not seen by this instance.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.xml.ConfigReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

public class Configuration {

	/**
	 * Null until the first getConfiguration call; after that it is kept, even when empty because
	 * the folder was missing.
	 */
	private HashMap<String, String> m_config;

	public HashMap<String, String> getConfiguration() {
		if (m_config == null) {
			m_config = new HashMap<String, String>();
			File config_dir = new File(CommonCore.getDirectoryLocator().getConfig());
			if (config_dir.exists()) {
				// Only direct children whose path ends in "apsettings" are read, all into the same
				// map. A key repeated across files ends up with a value that depends on
				// ConfigReader and on listFiles order, which is not fixed.
				for (File file : config_dir.listFiles()) {
					if (!file.getPath().endsWith("apsettings")) {
						continue;
					}
					ConfigReader reader = new ConfigReader(file, m_config);
					// A missing or malformed file is logged and skipped, and the files after it
					// are still read.
					try {
						reader.read();
					} catch (FileNotFoundException e) {
						CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("err.load.config.file.not.found", file.getPath()))); //$NON-NLS-1$
					} catch (XMLStreamException e) {
						CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("err.load.config.stream.exception", file.getPath(), e.getLocalizedMessage()))); //$NON-NLS-1$
					}
				}
			}
		}

		return m_config;
	}

	public String getSettingValue(String setting) {
		return getConfiguration().get(setting);
	}
	
	/**
	 * Uses containsKey, so any key that is present returns its stored value, even an empty one,
	 * instead of the default.
	 */
	public String getSettingValue(String setting, String default_value) {
		if(getConfiguration().containsKey(setting)) {
			return getConfiguration().get(setting);
		}
		
		return default_value;
	}

	/**
	 * A missing key passes null to parseLong, which throws NumberFormatException, so both an
	 * absent value and a non-numeric one such as "12abc" give the default.
	 */
	public long getSettingValueLong(String setting, long default_value) {
		try {
			return Long.parseLong(getConfiguration().get(setting));
		}
		catch(NumberFormatException e) {
			return default_value;
		}
	}
	
	/**
	 * Catches any Exception because parseDouble(null) throws NullPointerException rather than
	 * NumberFormatException.
	 */
	public double getSettingValueDouble(String setting, double default_value) {
		try {
			return Double.parseDouble(getConfiguration().get(setting));
		}
		catch(Exception e) {
			return default_value;
		}
	}

	/**
	 * An absent key gives false; otherwise only "true" in any letter case gives true, so "yes" or
	 * "1" give false.
	 */
	public boolean getSettingValueBoolean(String setting) {
		
		if(getConfiguration().get(setting) == null) {
			return false;
		}
		
		return Boolean.parseBoolean(getConfiguration().get(setting));
	}

	/**
	 * @param setting the setting name
	 * @return true only if the setting is "true", in any letter case; false if it is absent
	 */
	public boolean getSettingValueBooleanDefaultFalse(String setting) {
		return getSettingValueBoolean(setting);
	}

	/**
	 * @param setting the setting name
	 * @return false only if the setting is "false", in any letter case; true if it is absent
	 */
	public boolean getSettingValueBooleanDefaultTrue(String setting) {
		// Any other value, such as "no" or "0", counts as true.
		return !"false".equalsIgnoreCase(getConfiguration().get(setting)); //$NON-NLS-1$
	}
}
