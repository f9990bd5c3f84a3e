/*
 * Describes a scan results file to an editor. It keeps the scan name and end time from the given
 * ScanInstance, along with the File itself. ScanResultEditor's init checks the URI and existence
 * reported here. Equality and hashing follow the file alone, so two inputs for the same file match
 * even when they were built from different scan objects.
 */
package com.ibm.appscan.eclipse.plugin.editors;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.scans.client.ScanInstance;

import java.io.File;
import java.net.URI;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IURIEditorInput;

/**
 * This class represents the scan results editor input.
 */
public class ScanResultEditorInput implements IURIEditorInput {
    private String m_scanName;
    private Date m_endTime;
    private File m_file;
    
    /**
     * Constructor.
     * 
     * @param scan
     *            An instance of {@link ScanInstance} which contains information about the scan.
     * @param file
     *            The scan results file.
     */
    public ScanResultEditorInput(ScanInstance scan, File file) {
        // The name and end time are read from the scan once, at construction. Later changes to the
        // ScanInstance do not show in the title or tooltip.
        m_scanName = scan.getName();
        // The end time is taken as milliseconds since the epoch and wrapped in a Date, which the
        // "scan.tooltip" message then formats.
        m_endTime = new Date(scan.getEndTime());
        m_file = file;
    }
    
    @Override
    public boolean exists() {
        // Checked on every call, so deleting the file after construction makes ScanResultEditor's
        // init reject this input.
        return m_file.exists();
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }
    
    @Override
    public String getName() {
        return Messages.getMessage("scan.result", m_scanName); //$NON-NLS-1$
    }
    
    @Override
    public String getToolTipText() {
        return Messages.getMessage("scan.tooltip", m_scanName, m_endTime);  //$NON-NLS-1$
    }
    
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }
    
    @Override
    public Object getAdapter(Class clazz) {
        return Platform.getAdapterManager().getAdapter(this, clazz);
    }

    @Override
    public URI getURI() {
        return m_file.toURI();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof ScanResultEditorInput) {
            // Only the File is compared, so the scan name and end time play no part in equality.
            return m_file.equals(((ScanResultEditorInput) o).m_file);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same File.
        return m_file.hashCode();
    }
}
