package com.ibm.appscan.intellij.plugin.dialogs;

import com.ibm.appscan.intellij.plugin.utils.IntelliJPluginUtil;
import com.ibm.appscan.scans.client.Application;
import com.intellij.openapi.ui.ComboBox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * The Class AppAssociationDialog.
 */
public class AppAssociationDialog extends BaseDialog implements PropertyChangeListener {

	// The application combo box model
	private ApplicationComboBoxModel m_model;
	
	// The modifier combo box
	private ComboBox m_modifierComboBox;	
	
	/**
	 * These three fields are still null while BaseDialog's constructor runs the overridden
	 * initializeDialogPanel, because they are assigned only after super() returns.
	 */
	private String m_title;
	private String m_message;
	private String m_errorMessage;	
		
	/**
	 * Instantiates a new app association dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param errorMessage the error message
	 * @param apps the apps
	 * @param defaultName the default name
	 */
	public AppAssociationDialog(String title, String message,String errorMessage, Collection<Application> apps, Object defaultName) {
		super();
		m_title = title;
		m_message = message;
		m_errorMessage = errorMessage;
		// Runs initializeDialogPanel again now that m_title and m_message are set, so the message
		// label shows m_message and m_modifierComboBox refers to the combo built here.
		initializeDialogPanel();
		// Must follow initializeDialogPanel, because that call replaces the panel that
		// getMessagePanel returns.
		setDialogErrorMessage();
		// The model holds label strings in sorted order, and DefaultComboBoxModel selects the
		// first one added.
		m_model = new ApplicationComboBoxModel(apps);
		m_modifierComboBox.setModel(m_model);
		// defaultName is selected only when it names an application in apps; otherwise the first
		// sorted label stays selected.
		Application app = defaultName == null ? null : IntelliJPluginUtil.getApplication(defaultName.toString(), apps);
		if (app != null)
			m_modifierComboBox.setSelectedItem(defaultName);
	}
		

	/* (non-Javadoc)
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#initializeDialogPanel()
	 */
	protected void initializeDialogPanel() {
		super.initializeDialogPanel();
		JPanel inputLabels = new JPanel(new GridLayout(0, 1, 5, 5));
		getDialogPanel().add( inputLabels, BorderLayout.LINE_START);
	
		// 250 is the width given to IntelliJ's ComboBox.
		m_modifierComboBox = new ComboBox(250);
		m_modifierComboBox.addPropertyChangeListener(this);
		// With no constraint, BorderLayout puts the combo in the center, replacing any earlier
		// center component.
		getDialogPanel().add(m_modifierComboBox);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getTitle()
	 */
	@Override
	protected String getTitle() {		
		return m_title;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getMessage()
	 */
	@Override
	protected String getMessage() {
		return m_message;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getErrorMessage()
	 */
	@Override
	protected String getErrorMessage() {		
		return m_errorMessage;
	}
	
	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#okPressed()
	 */
	public List<char[]> okPressed() {
		// Assumes an entry is selected, which needs apps to be non-null and non-empty. The entry
		// is a label string, not an Application.
		return Collections.singletonList(m_modifierComboBox.getSelectedItem().toString().toCharArray());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}		
}
