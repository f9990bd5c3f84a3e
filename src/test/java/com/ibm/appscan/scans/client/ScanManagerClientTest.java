/*
 * Tests the scan manager client against a real service process. The class setup logs in to
 * CloudServiceStub through the command-line shell. It then copies the server install into a temp
 * home and gives that install a free port. One test submits a scan, polls it to Ready, fetches its
 * result and waits for the service to exit on its own; the other checks status merging without any
 * network. The static fields carry the temp folder, install copy and port from setup into the
 * tests and teardown, so setup must run first and teardown last.
 */
package com.ibm.appscan.scans.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.common.DefaultShell;
import com.ibm.appscan.scans.ScanStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServiceStub;

/**
 * The client's submit-update-result cycle: it starts the service through ServiceStarter (a copy of
 * stubs/wlp, bin/server start SAServer), with the cloud service stand-in behind it.
 */
public class ScanManagerClientTest {

	private static File s_dir;
	private static File s_wlp;
	private static CloudServiceStub s_cloud;
	private static int s_port;

	@BeforeClass
	public static void start() throws Exception {
		s_dir = Files.createTempDirectory("client").toFile();
		// user.home points at the temp folder before the login, and the same folder is passed to
		// the server JVM below, so the test process and the server share whatever the login stores
		// under that home.
		System.setProperty("user.home", s_dir.getPath());
		// Port 0 lets the stub choose a free port, which getUrl then reports; the map holds the
		// only key and secret the login below uses.
		s_cloud = CloudServiceStub.start(0, Map.of("key", "secret"));
		// The empty input stream and the unread output streams keep the shell from waiting on or
		// printing to the console.
		new DefaultShell(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), new ByteArrayOutputStream())
				.exec(new String[] { "api_login", "-u", "key", "-P", "secret", "-service_url", s_cloud.getUrl() });
		// A socket opened and closed on port 0 yields a free port number for the server, which
		// binds it later through JVM_ARGS.
		try (ServerSocket socket = new ServerSocket(0)) {
			s_port = socket.getLocalPort();
		}
		s_wlp = new File(s_dir, "wlp");
		FileUtils.copyDirectory(new File("stubs/wlp"), s_wlp);
		// server.env hands the server JVM this test's class path, the chosen port and the temp
		// home.
		Files.writeString(new File(s_wlp, "usr/servers/SAServer/server.env").toPath(), "WLP_CLASSPATH='" + System.getProperty("java.class.path")
				+ "'\nJVM_ARGS='-Dhttp.port=" + s_port + " -Duser.home=" + s_dir + "'\n");
		new File(s_wlp, "bin/server").setExecutable(true);
		// The client starts the service itself, and it finds the copied install through this
		// property.
		System.setProperty("wlp.install.dir", s_wlp.getPath());
	}

	/**
	 * Runs the copied bin/server script with the given action for SAServer and returns its exit
	 * code; inheritIO sends the script's output to the test log.
	 */
	private static int server(String action) throws Exception {
		return new ProcessBuilder("/bin/sh", new File(s_wlp, "bin/server").getPath(), action, "SAServer").inheritIO().start().waitFor();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The service is told to stop even though the first test expects it to have exited
		// already.
		server("stop");
		s_cloud.stop();
		FileUtils.deleteDirectory(s_dir);
	}

	@Test
	public void submitUpdateAndDownloadTheResult() throws Exception {
		File work = new File(s_dir, "work");
		new File(work, "scan1").mkdirs();
		Files.write(new File(work, "scan1/app.irx").toPath(), new byte[] { 1, 2, 3 });

		// The client works under the work folder, where the scan1 folder holding app.irx is the
		// scan that submitScan names.
		ScanManagerClient client = new ScanManagerClient(work, "http://localhost:" + s_port);
		client.initialize();
		assertTrue(client.isAuthenticated());
		client.submitScan("scan1");
		ScanInstance scan = client.getScans().get(0);
		assertEquals(ScanStatus.Running, scan.getStatus());
		// Polls at most 10 times and stops as soon as the status leaves Running.
		for (int i = 0; i < 10 && scan.getStatus() == ScanStatus.Running; i++)
			client.update();
		assertEquals(ScanStatus.Ready, scan.getStatus());

		// Fetching the result moves the scan from Ready to Complete, as the check three lines down
		// shows.
		ScanResult result = scan.getResult();
		assertTrue(result.getAssessment().isFile());
		assertTrue(result.getReport().isFile());
		assertEquals(ScanStatus.Complete, scan.getStatus());
		// the last manager gone, the service stops itself 10 seconds later
		client.shutdown();
		// The status action returns 0 while the server runs; 40 polls at 500 ms give 20 seconds,
		// enough for the 10-second self-stop, and an exit code of 1 marks it stopped.
		int status = 0;
		for (int i = 0; i < 40 && status == 0; i++) {
			Thread.sleep(500);
			status = server("status");
		}
		assertEquals(1, status);
	}

	@Test
	public void updateTakesTheResultOfAReadyScan() throws Exception {
		ScanManagerClient client = new ScanManagerClient(new File(s_dir, "results"), "http://localhost:" + s_port);
		// The JSON is left unclosed so that two objects can be built from it: one without a Result
		// and one with it.
		String scan = "{\"Name\":\"scan1\",\"StartTime\":1,\"EndTime\":2,\"Status\":\"Ready\",\"Message\":\"\",\"High\":0,\"Medium\":0,\"Low\":0,\"Id\":\"1\"";
		ScanInstance known = ScanInstance.create(client, new JSONObject(scan + "}"));
		ScanInstance listed = ScanInstance.create(client, new JSONObject(scan + ",\"Result\":{\"Assessment\":\"result/assessment.xml\",\"Report\":\"result/report.html\"}}"));
		// updateFrom returns true when the listed copy changes the known scan; a Ready listing
		// that carries a Result moves the known scan straight to Complete.
		assertTrue(known.updateFrom(listed));
		assertEquals(ScanStatus.Complete, known.getStatus());
		assertNotNull(known.getResult());
	}
}
