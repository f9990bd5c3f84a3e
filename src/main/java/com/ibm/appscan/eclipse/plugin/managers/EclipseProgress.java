/*
 * Bridges the scan SDK's progress reporting into Eclipse. Each setStatus call wraps its message or
 * exception in an IStatus under the plugin id and writes it to the plugin log. When a monitor has
 * been attached through setProgressMonitor, the same text is also shown as the monitor's subtask.
 */
package com.ibm.appscan.eclipse.plugin.managers;

import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.ibm.appscan.eclipse.plugin.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EclipseProgress implements IProgress {
    ILog log;
    private IStatus m_status;
    private IProgressMonitor m_monitor = null;

    public EclipseProgress() {
        log = Activator.getDefault().getLog();
        m_status = Status.OK_STATUS;
	}

	@Override
	public void setStatus(Message message) {
        if (m_monitor != null)
            m_monitor.subTask(message.getText());
        // Plain messages are logged at INFO, while both overloads that take a Throwable log at
        // ERROR with the exception attached.
        m_status = new Status(IStatus.INFO, "com.ibm.appscan.eclipse.plugin", message.getText()); //$NON-NLS-1$
        log.log(m_status);
	}

	@Override
	public void setStatus(Throwable e) {
        if (m_monitor != null)
            m_monitor.subTask(e.getLocalizedMessage());
        m_status = new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", e.getMessage(), e); //$NON-NLS-1$
        log.log(m_status);
	}

	@Override
    public void setStatus(Message message, Throwable e) {
        if (m_monitor != null)
            m_monitor.subTask(message.getText());
        m_status = new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", message.getText(), e); //$NON-NLS-1$
        log.log(m_status);
    }

    /**
     * May be called at any time; passing null stops the subtask updates while logging carries on.
     */
    public void setProgressMonitor(IProgressMonitor monitor) {
		m_monitor = monitor;
	}
}
