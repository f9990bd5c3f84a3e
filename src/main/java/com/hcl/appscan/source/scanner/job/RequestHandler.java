/*
 * Sends JSON HTTP requests to a scanner service. Each request URL is the instance's base URL
 * joined with a sub-path. The base URL comes either from the cloudEngineUrl property (or a default
 * endpoint), with a trailing slash trimmed, or from the constructor. A header map is built on
 * first use and kept per instance. Sync methods return the HttpResponse and async ones a
 * CompletableFuture, and checkAnyFailure turns an unsuccessful response into a
 * SourceCodeScannerException carrying its code and body.
 */
package com.hcl.appscan.source.scanner.job;

import com.hcl.appscan.source.scanner.Messages;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.json.JSONObject;

public class RequestHandler {

	/**
	 * The SASTAGENT property is read twice. The fallback value applies only when it is unset at
	 * class load.
	 */
	private static final String ORIGINATOR = System.getProperty("SASTAGENT") != null ?
			System.getProperty("SASTAGENT") : "sast-job-test";
	private static String BASE_URL = System.getProperty("cloudEngineUrl");
	static {
		if(BASE_URL == null) {
			BASE_URL = "https://scanner-service.example";
		}	
		BASE_URL = removeSlashAsRequired(BASE_URL);
	}
	private String m_baseURL;
	private HttpClient m_client = new HttpClient();
	private Map<String, String> m_headers;
	
	
	public RequestHandler() {
		
		m_baseURL = BASE_URL;
		
	}
	
	public RequestHandler(String url) {
		
		// A URL given here is used as it is, with no trailing-slash trimming.
		m_baseURL = url;
		
	}
	
	public static void checkAnyFailure(HttpResponse response) throws SourceCodeScannerException {
	       
        if (!response.isSuccess()) {

            throw new SourceCodeScannerException(Messages.getMessage("err.http.response", response.getResponseCode(),
                response.getResponseBodyAsString()));
        }
    }

	private static String removeSlashAsRequired(String initialUrl) {

		if (initialUrl.endsWith("/")) {
			initialUrl = initialUrl.substring(0, initialUrl.length() - 1);
		}

		return initialUrl;
	}

	public HttpResponse executeGetRequest(String subUri) throws IOException {

		return m_client.get((m_baseURL + subUri), getHeaders(), null);

	}
	
	public CompletableFuture<HttpResponse> executeGetRequestAsync(String subUri) {

        return m_client.getAsync((m_baseURL + subUri), getHeaders(), null);
    }

	public HttpResponse executePostRequest(String subUri, JSONObject body) throws IOException {

		// A null body throws NullPointerException here, before any request is made.
		return m_client.post((m_baseURL + subUri), getHeaders(), body.toString().toCharArray());

	}

	public CompletableFuture<HttpResponse> executePostRequestAsync(String subUri, JSONObject body) {

		return m_client.postAsync((m_baseURL + subUri), getHeaders(), body.toString().toCharArray());
	}

	private Map<String, String> getHeaders() {

		// The map is filled on the first request and reused unchanged for every later request made
		// through this instance.
		if (m_headers == null) {
			m_headers = new HashMap<String, String>();
			m_headers.put("accept", "*/*");
			m_headers.put("content-type", "application/json");
			m_headers.put("X-Originator", ORIGINATOR);
		}

		return m_headers;

	}

}
