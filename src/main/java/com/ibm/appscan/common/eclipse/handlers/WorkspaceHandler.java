/*
 * Lists the names of the Java projects in the Eclipse workspace, logging a failure to read them so
 * that callers still get a list.
 */
package com.ibm.appscan.common.eclipse.handlers;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.eclipse.Messages;
import com.ibm.appscan.common.logging.Message;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class WorkspaceHandler {

	/**
	 * @return The names of all java projects in the workspace.
	 */
	public List<String> getJavaProjects() {
		IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
		IJavaProject[] projects = null;
		List<String> names = new ArrayList<String>();

		try {
			// If this throws, the error is logged and projects stays null, so an empty list is
			// returned rather than the exception.
			projects = javaModel.getJavaProjects();
		} catch (JavaModelException e) {
			CommonCore.getLogManager().log(new Message(Messages.getMessage("read.workspace.error"), e)); //$NON-NLS-1$
		}

		if (projects != null) {
			for (IJavaProject p : projects) {
				names.add(p.getProject().getName());
			}
			return names;
		}

		return names;
	}
}
