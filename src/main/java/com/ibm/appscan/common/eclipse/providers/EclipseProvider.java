/*
 * Picks a reader from the arguments, runs it, and passes its properties to a property writer that
 * prints them on standard output. Callers call read before write; write alone sends whatever the
 * reader already holds.
 */
package com.ibm.appscan.common.eclipse.providers;

import com.ibm.appscan.common.eclipse.handlers.WorkspaceHandler;
import com.ibm.appscan.common.eclipse.readers.IReader;
import com.ibm.appscan.common.eclipse.readers.JavaProjectReader;
import com.ibm.appscan.common.eclipse.readers.WorkspaceReader;
import com.ibm.appscan.common.eclipse.writers.EclipsePropertyWriter;
import com.ibm.appscan.common.eclipse.writers.IWriter;

import java.util.Properties;

/**
 * Reads the running workspace, or one Java project of it, and writes what it read.
 */
public class EclipseProvider {
	private IWriter m_writer;
	private IReader m_reader;

	/**
	 * No item reads the workspace's Java projects; one or more items read the Java project named by
	 * the first, and later items are ignored. The reader is null when that project is not a Java
	 * project of the workspace.
	 * 
	 * @param items the arguments of the reader.
	 */
	public EclipseProvider(String[] items) {
		// The writer is always set, so write works even when no reader was chosen.
		m_writer = new EclipsePropertyWriter();
		// When the name is not among the workspace's Java projects, m_reader stays null; read then
		// does nothing and write sends empty properties.
		if (items.length == 0)
			m_reader = new WorkspaceReader();
		else if (new WorkspaceHandler().getJavaProjects().contains(items[0]))
			m_reader = new JavaProjectReader(items[0]);
	}

	/**
	 * @return the reader, or null if the project is not a Java project.
	 */
	public IReader getReader() {
		return m_reader;
	}

	/**
	 * Reads the workspace or project.
	 */
	public void read() {
		if (m_reader != null)
			m_reader.read();
	}

	/**
	 * Writes what was read; nothing was read when there is no reader.
	 */
	public void write() {
		m_writer.write(getProperties());
	}

	/**
	 * @return the properties read; empty when there is no reader.
	 */
	public Properties getProperties() {
		// A fresh, empty Properties stands in for a missing reader, so the writer never receives
		// null.
		return m_reader != null ? m_reader.getProperties() : new Properties();
	}
}
