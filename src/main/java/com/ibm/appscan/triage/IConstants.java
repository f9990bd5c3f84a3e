/*
 * Shared string keys: request parameter names that RequestFilter and the REST resources read, the
 * JSON keys of the triage responses, and the vulnerability type name that marks open-source
 * findings.
 */
package com.ibm.appscan.triage;

/**
 * The constants.
 * 
 */
public interface IConstants {
	
	//Request parameters
	String IDE 			= "ide";
	/**
	 * Read by RequestFilter from any HTTP request to replace the locale that later handlers see.
	 */
	String LOCALE 		= "locale";
	/**
	 * Also the name of the {r} template in the result REST paths.
	 */
	String RESULT 		= "r";
	String PREV_RESULT 	= "pr";
	String NODE			= "n";
	String FINDING		= "f";
	
	//Response JSON keys
	String JSON_STATS 			= "stats";
	String JSON_COUNT 			= "count";
	String JSON_PCOUNT			= "prevCount";
	String JSON_CONTENT			= "content";
	String JSON_ID				= "id";
	String JSON_SEV				= "severity";
	String JSON_NAME			= "name";
	String JSON_IS_USE			= "isUsage";
	String JSON_PATH			= "path";
	String JSON_FILENAME		= "filename";
	String JSON_LINE			= "line";
	String JSON_API				= "api";
	String JSON_CALLER			= "caller";
	String JSON_NEW				= "new";
	String JSON_DISPLAY_NAME	= "displayName";
	String JSON_PUBLISH_DATE	= "publishDate";
	String JSON_DESCRIPTION		= "description";
	String JSON_URL				= "url";
	String JSON_SCORE			= "score";
	String JSON_RESOLUTION_TEXT = "resolutionText";
	String JSON_NODES			= "nodes";
	String JSON_FIXES			= "fixes";
	String JSON_TYPES			= "types";
	String JSON_FINDINGS		= "findings";

	String VULN_TYPE_OPENSOURCE = "Vulnerability.OpenSource";
}
