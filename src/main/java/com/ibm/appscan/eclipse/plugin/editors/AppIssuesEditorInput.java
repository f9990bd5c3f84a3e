/*
 * Describes an application's issues to an editor. It supplies a display name built from the
 * application name, the scope "Application", the application id, and a path for the issues file.
 * It never claims to exist on disk and cannot be persisted.
 */
package com.ibm.appscan.eclipse.plugin.editors;

import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * This class represents the application issues editor input.
 */
public class AppIssuesEditorInput implements IssuesEditorInput {
    private String m_name, m_id;
    
    /**
     * Constructor.
     * 
     * @param name
     *            The application name.
     * @param id
     *            The application id.
     */
    public AppIssuesEditorInput(String name, String id) {
        m_name = name;
        m_id = id;
    }
    
    @Override
    public boolean exists() {
        return false;
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }
    
    @Override
    public String getName() {
        // The title and the tooltip both use the "scan.issues" message, formatted with the
        // application name.
        return Messages.getMessage("scan.issues", m_name); //$NON-NLS-1$
    }
    
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }
    
    @Override
    public String getToolTipText() {
        return Messages.getMessage("scan.issues", m_name); //$NON-NLS-1$
    }
    
    @Override
    public Object getAdapter(Class clazz) {
        return Platform.getAdapterManager().getAdapter(this, clazz);
    }

    @Override
    public String getScope() {
        return "Application"; //$NON-NLS-1$
    }

    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public String getFile() {
        // The path is the scan manager client's directory joined with the name plus "-Issues". For
        // example, a name of "MyApp" under directory D gives D/MyApp-Issues. A null name gives
        // "null-Issues".
        try {
            File directory = Activator.getDefault().getScanManagerClient().getDirectory();
            return new File(directory, new StringBuilder(String.valueOf(m_name)).append("-Issues").toString()).getAbsolutePath(); //$NON-NLS-1$
        } catch (IOException e) {
            // If the directory cannot be obtained, the error is logged and the bare application
            // name is returned as the path.
            Activator.getDefault().handle(e);
            return m_name;
        }
    }
}
