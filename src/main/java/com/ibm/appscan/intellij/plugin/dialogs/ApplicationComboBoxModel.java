package com.ibm.appscan.intellij.plugin.dialogs;

import com.ibm.appscan.scans.client.Application;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * ApplicationComboBoxModel - Class for providing Application object model to ComboBox
 *
 */
public class ApplicationComboBoxModel extends DefaultComboBoxModel<Object> {

	private Collection<Application> m_apps;

	/**
	 * Instantiates a new application combo box model.
	 *
	 * @param apps the apps
	 */
	public ApplicationComboBoxModel(Collection<Application> apps) {
		super();
		m_apps = apps;
		if (m_apps != null) {
			// Sorts the caller's collection in place. It must be a List of mutually comparable
			// Application objects.
			Collections.sort((List<Application>) m_apps);
			for (Application app: m_apps) {
				// Only labels are stored, so selections come back as strings.
				addElement(app.getLabel());
			}
		}
	}

}
