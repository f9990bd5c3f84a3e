/*
 * Holds the id and label of the application that scans are filed under. It persists them in a
 * ".app" file inside a given directory as two UTF-8 lines, id first and label second. The id "0"
 * means no application is chosen. validate falls back to that id when the file has gone, and
 * readFrom leaves the current values alone when the file is absent.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.common.utils.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class Application {
	protected final static String DOT_APP = ".app"; //$NON-NLS-1$

	private String m_id;
	private String m_label;
	
	public Application() {
		init();
	}

	private void init() {
		m_id = "0"; //$NON-NLS-1$
		m_label = ""; //$NON-NLS-1$
	}

	public boolean hasId() {
		return !"0".equals(m_id); //$NON-NLS-1$
	}
	
	public String getId() {
		return m_id;
	}
	
	public void setId(String id) {
		if (id != null) {
			m_id = id;
		}
	}
	
	public String getLabel() {
		return m_label;
	}
	
	public void setLabel(String label) {
		if (label != null) {
			m_label = label;
		}
	}
	
	void validate(File directory) {
		if (!new File(directory, DOT_APP).isFile()) {
			init();
		}
	}
	
	void readFrom(File directory) throws IOException {
		File file = new File(directory, DOT_APP);
		if (!file.isFile()) {
			return;
		}
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
		try {
			String id = reader.readLine();
			// At end of stream readLine returns null, so a file with fewer than two lines stores
			// null here, because these assignments bypass the setters' null checks.
			m_label = reader.readLine();
			m_id = id;
		} finally {
			IOUtil.close(reader);
		}
	}

	void writeTo(File directory) throws IOException {
		PrintWriter writer = new PrintWriter(new File(directory, DOT_APP), "UTF-8"); //$NON-NLS-1$
		try {
			writer.println(m_id);
			writer.println(m_label);
		} finally {
			IOUtil.close(writer);
		}
	}
}
