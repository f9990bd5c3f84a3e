// Stand-in for com.ibm.appscan.frameworks.util.FilePositionInfo of the framework-modelling engine
// (not to be had): a position in a source file.
package com.ibm.appscan.frameworks.util;

import java.util.Objects;

/**
 * File, line and column.
 */
public class FilePositionInfo {
	private final String m_fileName;
	private final int m_line;
	private final int m_column;

	private FilePositionInfo(String fileName, int line, int column) {
		m_fileName = fileName;
		m_line = line;
		m_column = column;
	}

	/**
	 * @param fileName the file
	 * @param line the line, from 1
	 * @param column the column
	 * @return the position
	 */
	public static FilePositionInfo make(String fileName, int line, int column) {
		return new FilePositionInfo(fileName, line, column);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FilePositionInfo && Objects.equals(((FilePositionInfo) o).m_fileName, m_fileName)
				&& ((FilePositionInfo) o).m_line == m_line && ((FilePositionInfo) o).m_column == m_column;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_fileName, m_line, m_column);
	}

	@Override
	public String toString() {
		return m_fileName + ":" + m_line + ":" + m_column;
	}
}
