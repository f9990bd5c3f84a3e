package com.ibm.appscan.intellij.plugin.dialogs;

import com.ibm.appscan.cli.cloud.auth.handlers.LoginType;
import com.ibm.appscan.common.utils.ServerUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.intellij.plugin.Messages;
import com.intellij.ide.BrowserUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The Class LoginDialog.
 */
public class LoginDialog extends BaseDialog {
	
	// The user name field
	private JTextField userNameFld;
	
	// The password field
	private JPasswordField passwordFld;
	
	// The checkbox used to save credentials
	private JCheckBox saveCheckbox;
	
	private LoginType type;
	
	/**
	 * Initialize the login type based on the server settings.
	 */
	private void initLoginType() {
		// Development mode always uses ASoC; otherwise ServerUtil decides between Bluemix and
		// federated.
		type = LoginType.ASoC; 
		if (!SystemUtil.isDevelopment()) {
			if (ServerUtil.useBlueMix())
				type = LoginType.Bluemix;
			else
				type = LoginType.ASoC_Federated;
		}
	}
	
	/**
	 * Decorate the dynamic link with a hand cursor and underline style.
	 *
	 * @param link the link
	 */
	private void decorateLink(JLabel link) {
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		Font font = link.getFont();
		// deriveFont builds a new font from these attributes; the label's original font object is
		// not changed.
		Map attributes = font.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		attributes.put(TextAttribute.FOREGROUND, Color.BLUE);
		link.setFont(font.deriveFont(attributes));
	}
	
	/**
	 * Initialize the content of the Dialog panel.
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#initializeDialogPanel()
	 */
	protected void initializeDialogPanel() {
		super.initializeDialogPanel();
		// Runs during BaseDialog's constructor; type has no field initializer, so the value set
		// here is kept.
		initLoginType();

		// Bluemix changes only the user label, while federated changes both labels.
		String labelUsername = "login.username";
		String labelPassword = "login.password";
		if (type == LoginType.Bluemix) {
			labelUsername = "login.bindingid";
		} else if (type == LoginType.ASoC_Federated) {
			labelUsername = "login.key.id";
			labelPassword = "login.key.secret";			
		}

		// Labels sit in the LINE_START column and fields in the center. Both grids get three rows
		// so that each label lines up with its field.
		JPanel inputLabelsPanel = new JPanel(new GridLayout(0, 1, 5, 5));
		getDialogPanel().add(inputLabelsPanel, BorderLayout.LINE_START);

		JLabel username = new JLabel(Messages.getMessage(labelUsername), SwingConstants.LEADING);
		inputLabelsPanel.add(username);
		JLabel password = new JLabel(Messages.getMessage(labelPassword), SwingConstants.LEADING); 
		inputLabelsPanel.add(password);
		// This empty third row faces the link or checkbox in the fields column.
		inputLabelsPanel.add(new JLabel());

		JPanel inputFieldsPanel = new JPanel(new GridLayout(0, 1, 5, 5));
		getDialogPanel().add(inputFieldsPanel);

		userNameFld = new JTextField(20);
		inputFieldsPanel.add(userNameFld);
		username.setLabelFor(userNameFld);

		passwordFld = new JPasswordField(20);
		inputFieldsPanel.add(passwordFld);
		password.setLabelFor(passwordFld);

		// Federated login shows a browser link instead of the save checkbox, so saveCheckbox stays
		// null.
		if (type == LoginType.ASoC_Federated) {
			JLabel link = new JLabel(Messages.getMessage("login.asoc.link"), SwingConstants.TRAILING);
			inputFieldsPanel.add(link);
			decorateLink(link);		

			link.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Opens the path "/api/ideclientuilogin" on the server returned by
					// WebServiceUtil.getSCXServer().
					BrowserUtil.open(WebServiceUtil.getSCXServer() + "/api/ideclientuilogin");
				}
			});
		}
		else
		{
			saveCheckbox = new JCheckBox(Messages.getMessage("login.save.creds"));
			inputFieldsPanel.add(saveCheckbox);
		}
	}

	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getTitle()
	 */
	@Override
	protected String getTitle() {
		return Messages.getMessage("login.title");
	}

	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getMessage()
	 */
	@Override
	protected String getMessage() {		
		return Messages.getMessage("login.label");
	}

	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#getErrorMessage()
	 */
	@Override
	protected String getErrorMessage() {
		return null;
	}

	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.BaseDialog#okPressed()
	 */
	public List<char[]> okPressed() {
		// Order is username then password; callers read the values by position.
		return Arrays.asList(getUsername(), getPassword());
	}

	/**
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	protected final char[] getUsername() {
		return userNameFld.getText().toCharArray();
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	protected final char[] getPassword() {
		return passwordFld.getPassword();
	}
	
	/**
	 * Gets whether to persist
	 *
	 */
	public boolean getPersist() {
		// With no checkbox (federated login), credentials are always persisted.
		return saveCheckbox==null? true : saveCheckbox.isSelected();
	}
	
	/**
	 * Get the type.
	 *
	 * @return the login type (ASoC, Bluemix, Feds)
	 */
	public LoginType getLoginType() {
		return type;
	}
	
	/**
	 * Turns on/off ok and cancel buttons.
	 * @param enabled
	 */
	public void toggleButtons(boolean enabled){
		getOkButton().setEnabled(enabled);
		getCancelButton().setEnabled(enabled);
	}
}
