package com.ibm.appscan.eclipse.plugin.editors;

import org.eclipse.ui.IEditorInput;

/**
 * This interface represents the interface for the issues editor input.
 */
public interface IssuesEditorInput extends IEditorInput {
    /**
     * Returns the scope for the issues.  May be "Scan" or "Application".
     * 
     * @return The scope.
     */
    String getScope();
    
    /**
     * Returns the id for the issues.  If the scope is "Scan" then it is
     * the scan id.  Otherwise it is the application id.
     * 
     * @return The id.
     */
    String getId();
    
    /**
     * Returns the file path.
     * 
     * @return The file path.
     */
    String getFile();
}
