/*
 * Starts the Launcher once for the class on a server folder under stubs, then fetches kbarticles
 * pages over HTTP with the JDK HttpClient and checks their status codes and text.
 */
package com.ibm.appscan.remediate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.wlp.Launcher;

/**
 * The knowledge-base servlet on the running launcher shows the article written for SQL injection,
 * by issue type and by path.
 */
public class ArticleServletTest {

	private static Launcher s_server;
	private static String s_base;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("http.port", "0");
		s_server = Launcher.start(new File("stubs/wlp/usr/servers/SAServer"));
		// The URL uses getPort rather than a fixed number because http.port is set to 0 before
		// start.
		s_base = "http://localhost:" + s_server.getPort() + "/AssessmentViewer/kbarticles";
	}

	@AfterClass
	public static void stop() {
		s_server.stop();
	}

	private static HttpResponse<String> get(String path) throws Exception {
		// A new HttpClient per request; HttpClient.send returns 4xx responses instead of throwing,
		// so their status codes can be asserted.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(s_base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void articleByTypeAndByPath() throws Exception {
		HttpResponse<String> page = get("/?id=Vulnerability.SQLInjection&locale=en");
		assertEquals(200, page.statusCode());
		// The body is the assertion message, so a failure prints the whole page.
		assertTrue(page.body(), page.body().contains("<h1>SQL Injection</h1>"));
		assertTrue(page.body(), page.body().contains("How to fix it"));
		assertEquals(200, get("/content/nl_en/injection/sql_injection.article").statusCode());
		// An unknown issue type must give 404 rather than an empty page.
		assertEquals(404, get("/?id=Vulnerability.Unknown").statusCode());
	}
}
