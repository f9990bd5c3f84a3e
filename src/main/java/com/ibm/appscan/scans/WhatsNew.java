package com.ibm.appscan.scans;

import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;

import java.io.IOException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class queries the scan manager server about the What's New page.
 * 
 */
public class WhatsNew {
	/**
	 * Get the URL of the What's New page.
	 * @param server The scan manager's server location.
	 * @param ide The IDE for which to get the What's New page.
	 * @return The URL or the empty string if none available.
	 * @throws IOException If there is a problem getting the URL.
	 */
	public static String getURL(String server, String ide) throws IOException {
		HttpResponse response = new HttpClient().get(server + "/WhatsNew/rest/v1/whatsnew?ide=" + ide, null, null);
		try {
			// A non-success status gives the empty string, not an exception. Only transport errors
			// and an unparseable body throw.
			if (!response.isSuccess())
				return "";
			JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
			// A body without a url key also gives the empty string.
			return obj.optString("url", "");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

}
