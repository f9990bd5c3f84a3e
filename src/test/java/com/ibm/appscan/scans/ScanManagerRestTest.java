/*
 * Moves user.home to a new temporary folder, starts a CloudServiceStub that accepts one key and
 * secret, and logs in to it through DefaultShell's api_login. It then starts the Launcher and
 * calls the ScanManager REST root over HTTP. The first test walks one scan folder through submit,
 * refresh, result, app and report, then clears it. The second shows that files left by a failed
 * run do not block a new submission. Both tests share the server, the CloudServiceStub and the
 * home folder set up once for the class, and stop deletes that folder.
 */
package com.ibm.appscan.scans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.common.DefaultShell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServiceStub;
import stubs.wlp.Launcher;

/**
 * The scan manager's REST resources through HTTP on the running launcher, logged in to the cloud
 * service stand-in: a scan folder is submitted, updated until ready and its result fetched.
 */
public class ScanManagerRestTest {

	private static File s_dir;
	private static CloudServiceStub s_cloud;
	private static Launcher s_server;
	private static String s_base;
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeClass
	public static void start() throws Exception {
		s_dir = Files.createTempDirectory("scans").toFile();
		// user.home is set before api_login runs, so anything these calls keep under the home
		// folder lands in s_dir, which stop deletes.
		System.setProperty("user.home", s_dir.getPath());
		s_cloud = CloudServiceStub.start(0, Map.of("key", "secret"));
		// The shell gets empty input and output streams that are never read; only the login's
		// effect matters.
		new DefaultShell(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), new ByteArrayOutputStream())
				.exec(new String[] { "api_login", "-u", "key", "-P", "secret", "-service_url", s_cloud.getUrl() });
		System.setProperty("http.port", "0");
		s_server = Launcher.start(new File("stubs/wlp/usr/servers/SAServer"));
		// The port comes from getPort because http.port was set to 0 just before start.
		s_base = "http://localhost:" + s_server.getPort() + "/ScanManager/rest/v1";
	}

	@AfterClass
	public static void stop() throws Exception {
		s_server.stop();
		s_cloud.stop();
		FileUtils.deleteDirectory(s_dir);
	}

	private static HttpResponse<String> send(String method, String url, String type, String body) throws Exception {
		// Paths starting with http are used as they are, so the Location header and the viewer
		// servlet can be called; anything else is appended to s_base.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : s_base + url));
		if (type != null)
			request.header("Content-Type", type);
		// A null body sends no body at all, while an empty string, as in the last report call,
		// sends an empty form.
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> form(String method, String url, String path) throws Exception {
		// Every form call carries one field, path, naming a folder or file.
		return send(method, url, "application/x-www-form-urlencoded", "path=" + path);
	}

	@Test
	public void scanCycleAppsAndReports() throws Exception {
		// GET /auth must answer 200 once the login in start has succeeded.
		assertEquals(200, send("GET", "/auth", null, null).statusCode());

		File scans = new File(s_dir, "work");
		new File(scans, "scan1").mkdirs();
		Files.write(new File(scans, "scan1/app.irx").toPath(), new byte[] { 1, 2, 3 });
		// The first registration of a folder gives 201 with the manager's URL in Location and an
		// empty list, since nothing is submitted yet; the same folder again gives 200 and a
		// missing folder gives 400.
		HttpResponse<String> created = form("POST", "/managers", scans.getPath());
		assertEquals(201, created.statusCode());
		String manager = created.headers().firstValue("Location").get();
		assertEquals("[]", created.body());
		assertEquals(200, form("POST", "/managers", scans.getPath()).statusCode());
		assertEquals(400, form("POST", "/managers", new File(s_dir, "none").getPath()).statusCode());
		// No manager with id 1 exists after this one registration, so its scans give 404.
		assertEquals(404, send("GET", s_base + "/managers/1/scans", null, null).statusCode());

		HttpResponse<String> submitted = send("POST", manager + "/scans/scan1", null, null);
		assertEquals(201, submitted.statusCode());
		JSONObject scan = (JSONObject) JSON.parse(submitted.body());
		assertEquals("scan1", scan.getString("Name"));
		assertEquals("Running", scan.getString("Status"));
		// A second submit of scan1 while it runs is refused with 400.
		assertEquals(400, send("POST", manager + "/scans/scan1", null, null).statusCode());

		String status = null;
		// Each POST on the manager refreshes its scans; at most 10 rounds are allowed for the
		// first scan to read Ready.
		for (int i = 0; i < 10 && !"Ready".equals(status); i++) {
			HttpResponse<String> updated = send("POST", manager, null, null);
			assertEquals(200, updated.statusCode());
			status = ((JSONArray) JSON.parse(updated.body())).getJSONObject(0).getString("Status");
		}
		assertEquals("Ready", status);
		// The first result request creates it: 201, a report path relative to the scan folder, and
		// assessment.xml written; a second request gives 200, and the listing then shows Complete
		// with a Result field.
		HttpResponse<String> result = send("POST", manager + "/scans/scan1/result", null, null);
		assertEquals(201, result.statusCode());
		assertEquals("result/report.html", ((JSONObject) JSON.parse(result.body())).getString("Report"));
		assertTrue(new File(scans, "scan1/result/assessment.xml").isFile());
		assertEquals(200, send("POST", manager + "/scans/scan1/result", null, null).statusCode());
		JSONObject listed = ((JSONArray) JSON.parse(send("GET", manager + "/scans", null, null).body())).getJSONObject(0);
		assertEquals("Complete", listed.getString("Status"));
		assertTrue(listed.has("Result"));

		// The manager's app starts with id 0; posting a label creates an app whose id must appear
		// in the /apps listing.
		assertEquals("0", ((JSONObject) JSON.parse(send("GET", manager + "/app", null, null).body())).getString("id"));
		HttpResponse<String> app = send("POST", manager + "/app", "application/json", "{\"id\":\"0\",\"label\":\"Shop\"}");
		assertEquals(201, app.statusCode());
		String appId = ((JSONObject) JSON.parse(app.body())).getString("id");
		assertTrue(send("GET", "/apps", null, null).body().contains("\"id\":\"" + appId + "\""));

		// The report is keyed by the scan's Id from the submit response; it reads Ready, posting a
		// path saves it to that file, and the viewer's LoadAssessmentServlet answers that file
		// with a 302 redirect.
		HttpResponse<String> report = send("POST", "/reports/Scan/" + scan.getString("Id"), null, null);
		assertEquals(201, report.statusCode());
		String reportId = ((JSONObject) JSON.parse(report.body())).getString("Id");
		assertEquals("Ready", ((JSONObject) JSON.parse(send("GET", "/reports/" + reportId, null, null).body())).getString("Status"));
		File issues = new File(s_dir, "scan1-Issues");
		assertEquals(200, form("POST", "/reports/" + reportId, issues.getPath()).statusCode());
		assertTrue(issues.isFile());
		assertEquals(302, form("POST", "http://localhost:" + s_server.getPort() + "/AssessmentViewer/servlets/LoadAssessmentServlet", issues.getPath()).statusCode());
		// A form with no path field gives 400.
		assertEquals(400, send("POST", "/reports/" + reportId, "application/x-www-form-urlencoded", "").statusCode());

		// DELETE with name=scan1 clears that scan and returns the removed entries as a JSON array.
		HttpResponse<String> cleared = send("DELETE", manager + "/scans?name=scan1", null, null);
		assertEquals(200, cleared.statusCode());
		assertEquals("scan1", ((JSONArray) JSON.parse(cleared.body())).getJSONObject(0).getString("Name"));
	}

	@Test
	public void resubmittedFailedScanRunsAnew() throws Exception {
		// A folder of its own keeps this scan apart from scan1 in the other test.
		File scans = new File(s_dir, "resubmit");
		File scanDir = new File(scans, "scan2");
		scanDir.mkdirs();
		Files.write(new File(scanDir, "app.irx").toPath(), new byte[] { 1, 2, 3 });
		// what a run that failed on the service leaves
		new File(scanDir, "11111111-2222-3333-4444-555555555555.id").createNewFile();
		new File(scanDir, ".failed").createNewFile();
		Files.writeString(new File(scanDir, "response.json").toPath(), "{\"Status\":\"Failed\",\"UserMessage\":\"Old run\"}");
		String manager = form("POST", "/managers", scans.getPath()).headers().firstValue("Location").get();

		// Despite the .id file, the .failed marker and a Failed response.json, a new submit gives
		// 201 with status Running, so the old run's state is not carried over.
		HttpResponse<String> submitted = send("POST", manager + "/scans/scan2", null, null);
		assertEquals(201, submitted.statusCode());
		assertEquals("Running", ((JSONObject) JSON.parse(submitted.body())).getString("Status"));
	}
}
