/*
 * Declares a nested enum listing two request methods, GET and POST.
 */
package com.ibm.appscan.ifa.client;

public class RequestMethods {
	/**
	 * Request Methods
	 */
	public enum REQUEST_TYPE {
		GET,
		POST
	}
}
