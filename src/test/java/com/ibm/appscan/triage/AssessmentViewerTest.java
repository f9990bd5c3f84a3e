/*
 * Runs the viewer web application in an in-process Launcher and saves an assessment of two SQL
 * findings that share one sink. The test then posts the file's path to the load servlet and walks
 * the REST resources in order: result, then group node, then finding, then trace. Each level's id
 * comes from the response before it, so the requests must run in this order. It ends with the HTML
 * trace page and the viewer's index page.
 */
package com.ibm.appscan.triage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.wlp.Launcher;

/**
 * The assessment viewer through HTTP on the running launcher: an assessment is loaded, its fix
 * groups, findings and traces are read from /rest/v1/results, and TraceServlet shows a trace.
 */
public class AssessmentViewerTest {

	@ClassRule
	public static final TemporaryFolder TEMP = new TemporaryFolder();
	private static Launcher s_server;
	private static String s_base;
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 makes the launcher bind a free port, which getPort reports for building s_base.
		System.setProperty("http.port", "0");
		s_server = Launcher.start(new File("stubs/wlp/usr/servers/SAServer"));
		s_base = "http://localhost:" + s_server.getPort() + "/AssessmentViewer";
	}

	@AfterClass
	public static void stop() {
		s_server.stop();
	}

	private static Site site(String file, int line, String caller, String sig) {
		// Only the file, line, caller and signature vary between sites; column, caller class, code
		// text and the other fields are fixed.
		return new Site(file, line, 1, caller, "C", "run(id);", "0", sig, "java", null, null, "0");
	}

	private static Finding finding(String servlet, Site mid, Site sink) {
		Trace trace = new Trace();
		trace.addTaintItem(new Taint(site("/src/" + servlet + ".java", 10, servlet + ".doGet():void", "Req.getParameter(java.lang.String):java.lang.String"), 0, "id", "None", "Source"), ",");
		trace.addTaintItem(new Taint(mid, 1, "id", "None", "TaintProp"), ",");
		trace.addTaintItem(new Taint(sink, 1, "sql", "None", "Sink"), ".");
		// The finding is filed under the sink's file, with a copy of the sink site as its
		// location.
		return FindingProvider.getFinding(trace, sink.getFile(), new Site(sink), null, "0", "0", "High", "High", "Vulnerability.SQLInjection", "", "false", "Shop");
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(s_base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void loadedAssessmentShowsFixGroupsFindingsAndTraces() throws Exception {
		Site find = site("/src/Dao.java", 20, "Dao.find(java.lang.String):void", "Dao.find(java.lang.String):void");
		Site query = site("/src/Dao.java", 30, "Dao.find(java.lang.String):void", "java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet");
		Assessment assessment = new Assessment();
		// Both findings pass through the same middle and sink sites, so the viewer puts them in
		// one group of count 2.
		assessment.addFinding(finding("Order", find, query));
		assessment.addFinding(finding("Cart", find, query));
		File file = TEMP.newFile("shop.ozasmt");
		assessment.save90(file);

		// The load form carries the version, the IDE and the URL-encoded path of the saved
		// assessment.
		String form = "version=v1&ide=eclipse&path=" + URLEncoder.encode(file.getPath(), StandardCharsets.UTF_8);
		HttpResponse<String> loaded = HTTP.send(HttpRequest.newBuilder(URI.create(s_base + "/servlets/LoadAssessmentServlet"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
		// The load answers with a redirect; HttpClient does not follow redirects by default, so
		// the 302 and its Location stay visible.
		assertEquals(302, loaded.statusCode());
		String location = loaded.headers().firstValue("Location").get();
		assertTrue(location, location.contains("/v1/?ide=eclipse#/"));
		// The result id is whatever follows "#/" in the redirect location.
		String r = location.substring(location.indexOf("#/") + 2);

		HttpResponse<String> result = get("/rest/v1/results/" + r);
		assertEquals(200, result.statusCode());
		JSONObject entity = (JSONObject) JSON.parse(result.body());
		assertEquals(2, entity.getJSONObject("stats").getInt("count"));
		assertEquals(-1, entity.getJSONObject("stats").getInt("prevCount"));
		JSONObject group = ((JSONArray) entity.getJSONObject("content").getJSONArray("nodes")).getJSONObject(0);
		// The group is named after the sink call, with short type names such as String and
		// ResultSet in place of the qualified names in the signature.
		assertEquals("Use of java.sql.Statement.executeQuery(String):ResultSet", group.getString("name"));
		assertEquals(2, group.getJSONArray("types").getJSONObject(0).getInt("count"));

		String n = group.getString("id");
		JSONObject node = (JSONObject) JSON.parse(get("/rest/v1/results/" + r + "/nodes/" + n).body());
		JSONObject finding = node.getJSONObject("content").getJSONArray("types").getJSONObject(0).getJSONArray("findings").getJSONObject(0);
		assertEquals(30, finding.getInt("line"));
		// The High severity set on the finding comes back from REST as the string "3".
		assertEquals("3", finding.getString("severity"));

		String f = finding.getString("id");
		JSONArray trace = (JSONArray) JSON.parse(get("/rest/v1/results/" + r + "/nodes/" + n + "/findings/" + f + "/trace").body());
		// One entry per taint step; entry 2 is the sink in /src/Dao.java.
		assertEquals(3, trace.size());
		assertEquals("/src/Dao.java", trace.getJSONObject(2).getString("path"));
		// A finding path that skips the node segment gives 404, and so does an unknown result id.
		assertEquals(404, get("/rest/v1/results/" + r + "/findings/1/trace").statusCode());
		assertEquals(404, get("/rest/v1/results/nothing").statusCode());

		// TraceServlet takes the same result, node and finding ids, but as query parameters.
		HttpResponse<String> page = get("/servlets/TraceServlet?r=" + r + "&n=" + n + "&f=" + f);
		assertEquals(200, page.statusCode());
		assertTrue(page.body(), page.body().contains("java.sql.Statement.executeQuery(String):ResultSet"));
		assertTrue(get("/v1/").body().contains("viewer.js"));
	}
}
