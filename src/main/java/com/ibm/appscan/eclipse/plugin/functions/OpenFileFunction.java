/*
 * Exposes a JavaScript "openFile" function on a Browser that opens a file at a given line. The
 * path is first looked up in the workspace, then on the local file system, and if neither finds it
 * the user picks a file in a dialog. Every outcome becomes an IStatus that handleStatus logs and
 * shows with the "failed.open.file" message when it is not OK.
 */
package com.ibm.appscan.eclipse.plugin.functions;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.FileLocator;

import java.io.File;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.FileDialog;

/**
 * {@link BrowserFunction} for the "Open File" JavaScript function.
 */
public class OpenFileFunction extends AbstractFunction {

    private static final String FUNCTION     = "openFile";
    
    public OpenFileFunction(Browser browser) {
        super(browser, FUNCTION);
    }
    
    @Override
    protected String getErrorDialogMessage() {
        return Messages.getMessage("failed.open.file");
    }
    
    @Override
    public Object function(Object[] arguments) {
        // Calls with any other argument count do nothing, and the result is always false. SWT
        // passes JavaScript numbers as Double, so a line of 12 arrives as 12.0 and intValue gives
        // 12.
        if (arguments.length == 2) {
            // Backslashes become forward slashes so both path styles go through the same lookup.
            handleStatus(openInEditor(((String) arguments[0]).replace('\\', '/'), ((Double) arguments[1]).intValue()));
        }
        return false;
    }

       
    /**
     * Opens an editor for the specified file and highlights the specified line.
     * @param file - Path to (absolute or relative) the file to open
     * @param line - Line number to select in the editor
     * @return The Status of the open operation.
     */
    private IStatus openInEditor(String file, int line) {
        try {
            IFile theFile = FileLocator.findFileInWorkspace(file);
            if (theFile != null) {
                FileLocator.openWorkspaceFile(theFile, line);
            } else {
                IFileStore fileStore = FileLocator.findFileOnSystem(file);
                if (fileStore == null) {
                    FileDialog openDialog = new FileDialog(getBrowser().getShell(), SWT.OPEN);
                    openDialog.setFileName(new File(file).getName()); //$NON-NLS-1$
                    String path = openDialog.open();
                    // A null path means the dialog was cancelled, which counts as OK so no error
                    // dialog appears.
                    if (path == null) {
                        return Status.OK_STATUS;
                    }
                    fileStore = FileLocator.findFileOnSystem(path);
                    if (fileStore == null) {
                        return new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", Messages.getMessage("file.not.found", path)); //$NON-NLS-1$
                    }
                }
                FileLocator.openExternalFile(fileStore, line);
            }
            return Status.OK_STATUS;
        }
        catch (Exception e) {
            return new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", Messages.getMessage("exception.opening.file", file, e.getLocalizedMessage()), e); //$NON-NLS-1$
        }
    }
}
