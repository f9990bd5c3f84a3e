/*
 * Holds one multipart field for postMultipart: a name with either a text value or a file and its
 * content type.
 */
package com.ibm.appscan.common.http;

import java.io.File;

/**
 * One part of a multipart/form-data request: a text value or a file.
 */
public class HttpPart {

	private String m_name;
	private String m_value;
	private File m_file;
	private String m_contentType;

	/**
	 * A text part.
	 * @param name the field name
	 * @param value the text
	 */
	public HttpPart(String name, String value) {
		m_name = name;
		m_value = value;
	}

	/**
	 * A file part.
	 * @param name the field name
	 * @param file the file to send
	 * @param contentType its content type, such as application/zip
	 */
	public HttpPart(String name, File file, String contentType) {
		m_name = name;
		// m_value stays null for a file part, and postMultipart checks the file first, so a file
		// part's content is always the file's bytes.
		m_file = file;
		m_contentType = contentType;
	}

	/**
	 * The getters are package-private; only the client in this package reads them.
	 */
	String getName() {
		return m_name;
	}

	String getValue() {
		return m_value;
	}

	File getFile() {
		return m_file;
	}

	String getContentType() {
		return m_contentType;
	}
}
