package com.ibm.appscan.cli.cloud.reports;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * The options of a report request.
 */
public interface IReportConfig {

	/**
	 * @return the request body: the policy choice with the report configuration nested in it
	 * @throws JSONException if the body cannot be built
	 */
	JSONObject options() throws JSONException;

	/**
	 * @return the file format of the report, also used as the file extension
	 * @throws JSONException if the format cannot be read
	 */
	String getFormat() throws JSONException;
}
