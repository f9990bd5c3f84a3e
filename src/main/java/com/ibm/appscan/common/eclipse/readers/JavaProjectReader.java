/*
 * Reads one named Java project through a JavaProjectHandler and records each of its locations
 * under the EclipseUtil keys, in a fixed order.
 */
package com.ibm.appscan.common.eclipse.readers;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.eclipse.Messages;
import com.ibm.appscan.common.eclipse.handlers.JavaProjectHandler;
import com.ibm.appscan.common.eclipse.utils.EclipseUtil;
import com.ibm.appscan.common.logging.Message;

/**
 * Reads a Java project: its class path, output directory, web content, JDK and source roots.
 */
public class JavaProjectReader extends AbstractReader {
	private JavaProjectHandler m_handler;

	/**
	 * @param project The name of the Java project in the running workspace.
	 */
	public JavaProjectReader(String project) {
		m_handler = new JavaProjectHandler(project);
	}

	/**
	 * Reads the project. An unknown project leaves the properties empty; an error stops the
	 * remaining steps and is logged, and the properties set before it stay set.
	 */
	@Override
	public void read() {
		// A missing project is skipped silently; nothing is logged for it.
		if (m_handler.projectExists()) {
			try {
				// The order matters on failure: if getWebContent throws, for example, the class
				// path and output directory are already set, while the JDK and source roots are
				// not.
				setProperty(EclipseUtil.CLASSPATH, m_handler.getClasspath());
				setProperty(EclipseUtil.OUTPUT_DIR, m_handler.getOutputDir());
				setProperty(EclipseUtil.WEB_CONTENT, m_handler.getWebContent());
				setProperty(EclipseUtil.JDK_PATH, m_handler.getJDK());
				setProperty(EclipseUtil.SRC_ROOT, m_handler.getSourceRoots());
			} catch (Exception e) {
				// Catching Exception takes in JavaModelException and runtime errors alike, so read
				// does not pass them on to its caller.
				CommonCore.getLogManager().log(new Message(Messages.getMessage("read.project.error"), e)); //$NON-NLS-1$
			}
		}
	}
}
