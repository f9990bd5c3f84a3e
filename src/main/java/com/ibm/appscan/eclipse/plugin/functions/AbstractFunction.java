package com.ibm.appscan.eclipse.plugin.functions;

import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.utils.EclipsePluginUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Abstract superclass for BrowserFunctions in this plugin.
 */
public abstract class AbstractFunction extends BrowserFunction {

    /**
     * Creates a new BrowserFunction.
     * @param browser The browser this function is associated with.
     * @param name The name that will be used to access this function via JavaScript.
     */
    protected AbstractFunction(Browser browser, String name) {
        super(browser, name);
    }

    /**
     * The error message that should be displayed in an error dialog for errors that occur in the
     * default implementation of {@link #handleStatus}.
     * @return The message, or <code>null</code> to indicate that no dialog should be shown.
     */
    protected abstract String getErrorDialogMessage();

    /**
     * Handles a Status object returned by a function: if not <code>OK</code>, logs it and
     * displays an error dialog as specified by {@link #getErrorDialogMessage}.
     * @param status
     */
    protected final void handleStatus(IStatus status) {
        // Any severity other than OK is logged, including INFO and WARNING, and can therefore also
        // raise the dialog.
        if (!status.isOK()) {
            Activator.getDefault().getLog().log(status);
            String error = getErrorDialogMessage();
            // A null message suppresses only the dialog. The status has already been logged by
            // this point.
            if (error != null) {
                ErrorDialog.openError(null, EclipsePluginUtil.DIALOG_TITLE, error, status);
            }
        }
    }
}
