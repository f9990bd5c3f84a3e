/*
 * Stores the names of the workspace's Java projects as the "projects" property.
 */
package com.ibm.appscan.common.eclipse.readers;

import com.ibm.appscan.common.eclipse.handlers.WorkspaceHandler;

public class WorkspaceReader extends AbstractReader {
	private WorkspaceHandler m_handler;

	public WorkspaceReader() {
		super();
		m_handler = new WorkspaceHandler();
	}

	@Override
	public void read() {
		String projects = ""; //$NON-NLS-1$

		for (String projectName : m_handler.getJavaProjects()) {
			// Each name is followed by a semicolon, so projects A and B yield "A;B;".
			projects += projectName + ";"; //$NON-NLS-1$
		}

		setProperty("projects", projects);
	}
}
