/*
 * Drives the scan and report commands through a DefaultShell against a CloudServiceStub running in
 * the same JVM. Class setup copies the install to a temp folder and points user.home and
 * BLUEMIX_SERVER at that folder and the stub. It then logs in, creates an app and writes a minimal
 * .irx, and the tests share that login, app and file. run resets the shared output buffers and
 * returns all printed text. queue submits the .irx and pulls the new scan id from the output, so
 * each test that needs a scan starts its own.
 */
package com.ibm.appscan.cli.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.cloud.handlers.SAHandler;
import com.ibm.appscan.cli.common.DefaultShell;
import com.ibm.appscan.common.http.HttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServiceStub;

/**
 * The scan and report commands, run through the shell against the cloud service stand-in.
 */
public class CloudCommandsTest {

	/**
	 * Matches an id in the lowercase hex 8-4-4-4-12 form that the output prints for a scan.
	 */
	private static final Pattern UUID = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
	/**
	 * A well-formed id that the tests pass where the command must answer with err.invalid.jobid.
	 */
	private static final String UNKNOWN = "11111111-2222-3333-4444-555555555555";
	private static File s_dir;
	private static File s_irx;
	private static String s_appId;
	private static CloudServiceStub s_stub;
	/**
	 * Shared by all tests through run and reset before each command, so tests must not run
	 * commands at the same time.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();
	private static DefaultShell s_shell;

	@BeforeClass
	public static void start() throws Exception {
		s_dir = Files.createTempDirectory("cloud").toFile();
		File dist = new File(s_dir, "dist");
		// Working on a copy keeps files the commands write into the install away from the real
		// one. The property is then pointed at the copy.
		FileUtils.copyDirectory(new File(System.getProperty("appscan.install.dir")), dist);
		System.setProperty("appscan.install.dir", dist.getPath());
		// Token and other per-user files now land in the temp folder and are deleted with it.
		System.setProperty("user.home", s_dir.getPath());
		// Port 0 lets the stub pick a free port, and getUrl gives the address the client must use.
		s_stub = CloudServiceStub.start(0, Map.of("key", "secret"));
		System.setProperty("BLUEMIX_SERVER", s_stub.getUrl());
		s_shell = new DefaultShell(new ByteArrayInputStream(new byte[0]), OUT, ERR);
		// Logging in here, before any test, supplies the token that every later command needs.
		run("api_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl());
		s_appId = new SAHandler().createApp("MyApp").getString("Id");
		s_irx = new File(s_dir, "MyApp.irx");
		// The .irx is a zip holding only version.info from the install and an empty scan file,
		// which is enough for queue_analysis to send.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(s_irx))) {
			zip.putNextEntry(new ZipEntry("version.info"));
			zip.write(Files.readAllBytes(new File(dist, "version.info").toPath()));
			zip.putNextEntry(new ZipEntry("internal.scan"));
			zip.write("<scan/>".getBytes(StandardCharsets.UTF_8));
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		s_stub.stop();
		FileUtils.deleteDirectory(s_dir);
	}

	private static String run(String... args) {
		OUT.reset();
		ERR.reset();
		s_shell.exec(args);
		// Output and errors are joined because a message may go to either stream.
		return OUT.toString(StandardCharsets.UTF_8) + ERR.toString(StandardCharsets.UTF_8);
	}

	private static String queue() {
		String text = run("queue_analysis", "-f", s_irx.getPath(), "-a", s_appId, "-n", "First_scan");
		Matcher id = UUID.matcher(text);
		assertTrue(text, id.find());
		// The first id in the output is taken as the scan id. If there is none, the assertion
		// shows the output.
		return id.group();
	}

	@Test
	public void queueAnalysisPrintsTheScanId() {
		queue();
		// Without -a there is no app id, so the command must report err.no.appid.
		String text = run("queue_analysis", "-f", s_irx.getPath());
		assertTrue(text, text.contains(Messages.getMessage("err.no.appid")));
	}

	@Test
	public void queueAnalysisFindsAnUpperCaseScanFile() throws Exception {
		File dir = new File(s_dir, "upper");
		// copyFile creates the upper folder, and the copied file's name ends in .IRX in capitals.
		FileUtils.copyFile(s_irx, new File(dir, "Upper.IRX"));
		String userDir = System.getProperty("user.dir");
		// With no -f, the command looks in user.dir, so the test points it at the folder holding
		// only Upper.IRX. A scan id in the output shows the upper-case name was accepted.
		System.setProperty("user.dir", dir.getPath());
		try {
			String text = run("queue_analysis", "-a", s_appId);
			assertTrue(text, UUID.matcher(text).find());
		} finally {
			// user.dir is JVM-wide, so it is restored even if the assertion fails.
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	public void downloadTakesTheNameOfAHeaderWithoutSemicolon() throws Exception {
		// Binding to loopback on port 0 gives a private server on a free port, used by this test
		// only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The header ends right after the file name with no trailing semicolon. The expected
			// result Report.html shows the name is read to the end of the value.
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=Report.html");
			// A length of -1 sends the headers with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			SAHandler handler = new SAHandler() {
				{
					// The instance initializer fills the handler's m_response before
					// setDownloadLocation reads it, so the download name comes from this response.
					m_response = new HttpClient().get(url, null, null);
				}
			};
			File out = new File(s_dir, "download");
			out.mkdirs();
			assertEquals(new File(out, "Report.html"), handler.setDownloadLocation(out, "html"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void infoShowsTheScan() {
		String id = queue();
		String text = run("info", "-i", id);
		assertTrue(text, text.contains("Id=" + id) && text.contains("FileName=MyApp.irx"));
		assertTrue(run("info", "-i", id, "-json").contains("\"Id\":\"" + id + "\""));
		text = run("info", "-i", UNKNOWN, "-json");
		assertTrue(text, text.contains(Messages.getMessage("err.invalid.jobid")));
	}

	@Test
	public void statusMovesOn() {
		String id = queue();
		// The stub answers Running to the first status request for a scan and Ready to the next.
		assertEquals("Running", run("status", "-i", id).trim());
		assertEquals("Ready", run("status", "-i", id).trim());
		String text = run("status", "-i", UNKNOWN);
		assertTrue(text, text.contains(Messages.getMessage("err.invalid.jobid")));
	}

	@Test
	public void cancelRemovesTheScan() {
		String id = queue();
		String text = run("cancel", "-i", id);
		assertTrue(text, text.contains(Messages.getMessage("job.cancel.success")));
		text = run("cancel", "-i", id);
		assertTrue(text, text.contains(Messages.getMessage("err.invalid.jobid")));
	}

	@Test
	public void listListsTheScans() {
		String id = queue();
		assertTrue(run("list").contains(id));
		assertTrue(run("list", "-x").contains("-x"));
	}

	@Test
	public void listAppsListsTheApps() {
		String text = run("list_apps");
		assertTrue(text, text.contains("MyApp [ " + s_appId + " ]"));
		assertTrue(run("list_apps", "-x").contains("-x"));
	}

	@Test
	public void getResultDownloadsTheResults() throws Exception {
		String id = queue();
		// Two status calls bring the scan to Ready before its results are fetched.
		run("status", "-i", id);
		run("status", "-i", id);
		File out = new File(s_dir, "results");
		out.mkdirs();
		String text = run("get_result", "-i", id, "-t", "zip", "-d", out.getPath());
		// The zip takes its name from First_scan, the -n name that queue passes.
		File zip = new File(out, "First_scan.zip");
		assertTrue(text, text.contains(Messages.getMessage("job.getresults.location", zip.getCanonicalPath())));
		try (ZipFile results = new ZipFile(zip)) {
			assertTrue(results.getEntry("First_scan.html") != null);
		}
		// pdf is not an accepted result type, so the command reports job.getresults.unknown.type.
		text = run("get_result", "-i", id, "-t", "pdf");
		assertTrue(text, text.contains(Messages.getMessage("job.getresults.unknown.type", "pdf")));
	}

	@Test
	public void getReportDownloadsTheReport() throws Exception {
		String id = queue();
		File out = new File(s_dir, "reports");
		out.mkdirs();
		String text = run("get_report", "-t", "security", "-i", id, "-s", "scan", "-f", "html", "-d", out.getPath());
		File report = new File(out, "AppScan_Security_Report.html");
		assertTrue(text, text.contains(Messages.getMessage("job.getreport.location", report.getCanonicalPath())));
		// The downloaded report must mention the scan id.
		assertTrue(FileUtils.readFileToString(report, StandardCharsets.UTF_8).contains(id));
		text = run("get_report", "-t", "sbom", "-i", id, "-s", "scan");
		assertTrue(text, text.contains(Messages.getMessage("job.getreport.unknown.type", "sbom")));
	}
}
