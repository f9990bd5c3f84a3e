/*
 * Describes one scan's issues to an editor, wrapping a ScanInstance. The name and tooltip come
 * from the scan name. The scope is "Scan", the id is the scan id, and the issues file lives in the
 * scan's directory. Equality and hashing both come from the wrapped instance's hash code. Eclipse
 * uses equals on inputs to tell whether an editor for that input is already open.
 */
package com.ibm.appscan.eclipse.plugin.editors;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.scans.client.ScanInstance;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * This class represents the scan issues editor input.
 */
public class ScanIssuesEditorInput implements IssuesEditorInput {
    private ScanInstance m_instance;
    
    /**
     * Constructor.
     * 
     * @param instance
     *            An instance of {@link ScanInstance} which contains information about the scan.
     */
    public ScanIssuesEditorInput(ScanInstance instance) {
        m_instance = instance;
    }
    
    @Override
    public Object getAdapter(Class clazz) {
        return Platform.getAdapterManager().getAdapter(this, clazz);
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
        return Messages.getMessage("scan.issues", m_instance.getName()); //$NON-NLS-1$
    }
    
    @Override
    public String getToolTipText() {
        return Messages.getMessage("scan.issues", m_instance.getName()); //$NON-NLS-1$
    }
    
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof ScanIssuesEditorInput) {
            // Two inputs count as equal whenever their ScanInstance hash codes match. Which fields
            // feed that hash code depends on ScanInstance.
            if (m_instance.hashCode() == ((ScanIssuesEditorInput) o).m_instance.hashCode()) {
                return true;
            }
            
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Returns the same value that equals compares, so equal inputs always hash alike.
        return m_instance.hashCode();
    }
    
    @Override
    public String getScope() {
        return "Scan"; //$NON-NLS-1$
    }
    
    @Override
    public String getId() {
        return m_instance.getScanId();
    }
    
    @Override
    public String getFile() {
        // The path is the scan directory joined with the scan name plus "-Issues". For example,
        // scan "nightly" in directory D gives D/nightly-Issues.
        return new File(m_instance.getDirectory(), new StringBuilder(String.valueOf(m_instance.getName())).append("-Issues").toString()).getAbsolutePath(); //$NON-NLS-1$
    }
    
    /**
     * Returns the {@link ScanInstance}.
     * 
     * @return The {@link ScanInstance}.
     */
    public ScanInstance getInstance() {
        return m_instance;
    }
}
