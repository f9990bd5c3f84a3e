/*
 * Helpers that show warning and error dialogs under a shared title, parented on the active shell
 * of the default display, so callers must be on the UI thread.
 */
package com.ibm.appscan.eclipse.plugin.utils;

import com.ibm.appscan.eclipse.plugin.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class EclipsePluginUtil {

	/**
	 * Looked up once, when the class is first loaded.
	 */
	public static final String DIALOG_TITLE =  Messages.getMessage("dialog.title"); //$NON-NLS-1$
	public final static String PLUGIN_ID = "com.ibm.appscan.eclipse.plugin"; //$NON-NLS-1$
	
	protected void displayWarning(String message) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), DIALOG_TITLE, message);
	}
	
	protected void displayError(String message) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), DIALOG_TITLE, message);
	}
}
