package com.ibm.appscan.scans.client;

import com.ibm.appscan.common.http.HttpResponse;

import java.io.IOException;

import org.apache.commons.json.JSONObject;

/**
 * This exception is thrown when the scan manager returns an unsuccessful response.
 * 
 */
public class HTTPException extends IOException {

	private static final long serialVersionUID = -2075833001674694598L;

	private int m_status;
	
	/**
	 * Constructor.
	 * @param message The message.
	 * @param response The HTTP response.
	 */
	public HTTPException(String message, HttpResponse response) {
		super(append(message, response));
		// The status is kept so callers can branch on the code without parsing the message.
		m_status = response.getResponseCode();
	}
	
	/**
	 * Return message + the 'Message' element of the JSON response body.
	 * @param message The message.
	 * @param response The HTTP response.
	 * @return The full message.
	 */
	private static String append(String message, HttpResponse response) {
		// Only an exact "application/json" value is inspected, so a value with a charset parameter
		// is skipped. Any parse error keeps the plain message.
		if ("application/json".equals(response.getHeaderField("Content-Type"))) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				JSONObject json = (JSONObject) response.getResponseBodyAsJSON();
				if (json != null && json.has("Message")) {
					message += '\n' + json.getString("Message");
				}
			} catch (Exception e) {
			}
		}
		return message;
	}
	
	/**
	 * Get the response status of the HTTP call that threw this exception.
	 * @return The response status code.
	 */
	public int getStatus() {
		return m_status;
	}

}
