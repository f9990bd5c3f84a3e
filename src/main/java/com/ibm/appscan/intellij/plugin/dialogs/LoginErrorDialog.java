package com.ibm.appscan.intellij.plugin.dialogs;

import com.ibm.appscan.intellij.plugin.Messages;

/**
 * The Class LoginErrorDialog.
 */
public class LoginErrorDialog extends LoginDialog {
		
	/**
	 * Instantiates a new login error dialog.
	 */
	public LoginErrorDialog() {
		super();		
		// BaseDialog never adds the error label itself, so it is added here once the panel is
		// built. This subclass's message is never null.
		setDialogErrorMessage();
	}

	/**
	 * @see com.ibm.appscan.intellij.plugin.dialogs.LoginDialog#getErrorMessage()
	 */
	@Override
	protected String getErrorMessage() {
		return Messages.getMessage("login.failed");
	}
}
