/*
 * Holds a finished answer fully in memory, so every getter can be called again and in any order
 * without touching the connection. The body bytes back the text, JSON and file views, and the
 * header map is searched without regard to letter case.
 */
package com.ibm.appscan.common.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * The answer to an HTTP request: status code, headers and the whole body, read at once.
 */
public class HttpResponse {

	private int m_responseCode;
	private Map<String, List<String>> m_headers;
	private byte[] m_body;

	/**
	 * Package-private, so responses are made only by code in this package, such as
	 * HttpClient.send.
	 */
	HttpResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		m_responseCode = responseCode;
		m_headers = headers;
		// A null body becomes an empty array, so hasResponseBody and the other views never see
		// null.
		m_body = body == null ? new byte[0] : body;
	}

	/**
	 * @return the HTTP status code
	 */
	public int getResponseCode() {
		return m_responseCode;
	}

	/**
	 * @return true for a 2xx status
	 */
	public boolean isSuccess() {
		// Example: 204 counts as success and 304 does not; isServerError covers 500 to 599, and
		// isBadRequest is true only for exactly 400.
		return m_responseCode >= 200 && m_responseCode < 300;
	}

	/**
	 * @return true for a 5xx status
	 */
	public boolean isServerError() {
		return m_responseCode >= 500 && m_responseCode < 600;
	}

	/**
	 * @return true for status 400
	 */
	public boolean isBadRequest() {
		return m_responseCode == 400;
	}

	/**
	 * @return whether the body is not empty
	 */
	public boolean hasResponseBody() {
		return m_body.length > 0;
	}

	/**
	 * @return the body as it came
	 */
	public byte[] getRawContent() {
		return m_body;
	}

	/**
	 * @return the body as UTF-8 text
	 */
	public String getResponseBodyAsString() {
		return new String(m_body, StandardCharsets.UTF_8);
	}

	/**
	 * @return the body parsed as JSON, or null when it is empty
	 * @throws IOException if the body is not JSON
	 */
	public JSONArtifact getResponseBodyAsJSON() throws IOException, JSONException {
		// A body of only whitespace counts as empty and gives null rather than a parse error.
		if (!hasResponseBody() || getResponseBodyAsString().trim().isEmpty())
			return null;
		return JSON.parse(getResponseBodyAsString());
	}

	/**
	 * @return the body parsed as a JSON object, or null when it is empty
	 * @throws IOException if the body is not JSON
	 */
	public JSONObject getResponseBody() throws IOException, JSONException {
		// The cast throws ClassCastException when the body is a JSON array; an empty body gives
		// null.
		return (JSONObject) getResponseBodyAsJSON();
	}

	/**
	 * Saves the body to a file.
	 * @param file the file to write
	 * @throws IOException if writing fails
	 */
	public void getResponseBodyAsFile(File file) throws IOException {
		// An existing file is overwritten; the bytes are written as received, with no charset
		// conversion.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(m_body);
		}
	}

	/**
	 * @param name the header name, in any letter case
	 * @return the header's first value, or null
	 */
	public String getHeaderField(String name) {
		// The map is scanned with equalsIgnoreCase rather than looked up with get, so a name in
		// any letter case matches.
		if (m_headers == null)
			return null;
		for (Map.Entry<String, List<String>> entry : m_headers.entrySet()) {
			// A null key, such as the status line's, is skipped, and a header with an empty value
			// list is passed over in favor of a later match.
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty())
				return entry.getValue().get(0);
		}
		return null;
	}
}
