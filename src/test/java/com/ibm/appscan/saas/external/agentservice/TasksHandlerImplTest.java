/*
 * Before each test a ScanningServiceStandIn is started on a free port and a ScanningService client
 * is built from its WSDL. A TasksHandlerImpl is wired to that client with an AgentDataImpl holding
 * KEY, the shipped config.properties, an UpdatesManagerImpl that writes into the temporary folder,
 * and a factory for TunnelClientWrapperImpl whose client folder also lies there. Each test queues
 * a task on m_service, calls handleTask once for it, and checks what m_service recorded or what
 * appeared on disk. tearDown destroys every process still listed in the running jobs before
 * stopping the service.
 */
package com.ibm.appscan.saas.external.agentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;
import javax.xml.ws.soap.MTOMFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.android.analyzer.common.Log;
import com.ibm.appscan.saas.common.InvalidKeyException;
import com.ibm.appscan.saas.common.ProcessWrapper;
import com.ibm.appscan.saas.common.UpdatesManagerImpl;
import com.ibm.appscan.saas.external.agentapi.ComponentType;
import com.ibm.appscan.saas.external.agentapi.InvalidKeyReason;
import com.ibm.appscan.saas.external.agentapi.ScanningService;
import com.ibm.appscan.saas.external.agentapi.TaskType;
import com.ibm.appscan.saas.external.agentservice.config.UserConfig;
import com.ibm.appscan.saas.external.scanningservice.ScanningServiceStandIn;

/**
 * The agent's task handling, behind the presence-key check, against the scanning service's
 * stand-in. The agent's folder is its working directory; here it is a temporary folder, into
 * which the tunnel clients' folders and the updates are moved.
 */
public class TasksHandlerImplTest {

	/**
	 * Both m_service and m_agentData receive this key in setUp; registration succeeds only while
	 * they match.
	 */
	private static final String KEY = "presence-key-of-the-test"; //$NON-NLS-1$
	/**
	 * The tunnel test expects the client folder at CLIENT_DIR_BASE/TASK_ID, which is what the
	 * factory in setUp builds when instanceId equals this id.
	 */
	private static final String TASK_ID = "0f8fad5b-d9cb-469f-a165-70867728950e"; //$NON-NLS-1$

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File m_work;
	private ScanningServiceStandIn m_service;
	private AgentDataImpl m_agentData;
	private TasksHandlerImpl m_handler;

	@Before
	public void setUp() throws Exception {
		m_work = m_tmp.getRoot();
		Log.init(m_work.getPath(), "agent.%u.%g.log", true, 1 << 20, 2); //$NON-NLS-1$
		int port;
		// Binding a ServerSocket to port 0 and closing it yields a free port number to give the
		// service.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		m_service = new ScanningServiceStandIn(KEY, null);
		// start returns the base address, to which the WSDL path is appended.
		String host = m_service.start(port);
		ScanningService service = new ScanningService(new URL(host + "ExternalServices/ScanningService.svc?wsdl")); //$NON-NLS-1$
		m_agentData = new AgentDataImpl(true, false);
		m_agentData.setKey(KEY);
		m_agentData.setHostname("agent-host"); //$NON-NLS-1$
		m_agentData.setInstanceId("agent-instance"); //$NON-NLS-1$
		// The handler reads the settings file shipped with the agent service, not a copy.
		UserConfig userConfig = new UserConfig(new File("src/main/agentservice/config.properties")); //$NON-NLS-1$
		UpdatesManagerImpl updates = new UpdatesManagerImpl() {
			@Override
			public void updateComponent(String location, byte[] versionData) throws java.io.IOException {
				// Only the last name part of the given location is kept and resolved under the
				// work folder, so every update lands inside the temporary folder.
				super.updateComponent(new File(m_work, new File(location).getName()).getPath(), versionData);
			}
		};
		// MTOMFeature(10240) enables MTOM on the binding with a 10240-byte threshold.
		m_handler = new TasksHandlerImpl(updates, service.getBasicHttpsBindingIScanningService(new MTOMFeature(10240)), m_agentData, userConfig,
				(remoteHost, remotePort, password, keyStore, trustStore, instanceId, api) -> new TunnelClientWrapperImpl(remoteHost, remotePort, password,
						keyStore, trustStore, instanceId, api, userConfig) {
					{
						// This instance initializer runs right after the super constructor and
						// replaces clientDir, moving each client's folder into the work folder
						// under its instanceId.
						clientDir = new File(new File(m_work, CLIENT_DIR_BASE), instanceId);
					}
				});
	}

	@After
	public void tearDown() {
		// Tunnel processes still registered are destroyed, so a failed test leaves no child JVM
		// running.
		for (ProcessWrapper job : m_agentData.getRunningJobs().values())
			job.destroy();
		m_service.stop();
	}

	@Test
	public void registersPresenceOnlyWithTheKey() throws Exception {
		m_handler.registerAgent();
		// After registering, the service must hold the hostname under the instance id and the
		// current version under ComponentType.SERVICE.
		assertEquals("agent-host", m_service.getPresences().get("agent-instance")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Utils.getCurrentVersion(), m_service.getVersions().get(ComponentType.SERVICE));

		// With a key the service does not hold, registerAgent must throw InvalidKeyException with
		// reason INVALID_KEY; returning normally reaches fail.
		m_agentData.setKey("another-key"); //$NON-NLS-1$
		try {
			m_handler.registerAgent();
			fail("a wrong key was accepted"); //$NON-NLS-1$
		} catch (InvalidKeyException e) {
			assertEquals(InvalidKeyReason.INVALID_KEY, e.getFaultInfo().getReason());
		}
	}

	@Test
	public void startsAndStopsTheTunnelClientAndUploadsItsLogs() throws Exception {
		File clientDir = new File(new File(m_work, TunnelClientWrapperImpl.CLIENT_DIR_BASE), TASK_ID);
		// The jar is placed beside the per-task folder, named CLIENT_JAR under CLIENT_DIR_BASE.
		buildTunnelClient(new File(clientDir.getParentFile(), TunnelClientWrapperImpl.CLIENT_JAR));
		// The scan data for TASK_ID: host, port, store password, key store and trust store bytes,
		// execution id and scan name; they reappear as the client's arguments, its key store file
		// and the upload's execution id.
		m_service.putScanData(TASK_ID, "127.0.0.1", 4443, "stores-password", "key store".getBytes(), "trust store".getBytes(), "execution-1", "Scan 1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		m_service.queueTask(TaskType.START_TUNNEL, TASK_ID);
		m_handler.handleTask();
		// handleTask returns while the client keeps running, registered under TASK_ID in the
		// running jobs.
		Process tunnel = m_agentData.getRunningJobs().get(TASK_ID).getProcess();
		File clientLog = new File(clientDir, "client.log"); //$NON-NLS-1$
		// Polls up to 200 times at 50 ms, about 10 seconds, until the client has written
		// client.log, which shows the child JVM has started.
		for (int i = 0; i < 200 && !clientLog.exists(); i++)
			Thread.sleep(50);
		assertTrue(tunnel.isAlive());
		// The key store bytes from the scan data are written into the client folder as
		// client_keystore.jks.
		assertEquals("key store", new String(Files.readAllBytes(new File(clientDir, "client_keystore.jks").toPath()))); //$NON-NLS-1$ //$NON-NLS-2$

		m_service.queueTask(TaskType.STOP_TUNNEL, TASK_ID);
		// Stopping must end the process, delete the key store file and upload exactly one zip of
		// the logs for the task and its execution id.
		m_handler.handleTask();
		assertFalse(tunnel.isAlive());
		assertFalse(new File(clientDir, "client_keystore.jks").exists()); //$NON-NLS-1$
		assertEquals(1, m_service.getUploads().size());
		ScanningServiceStandIn.Upload upload = m_service.getUploads().get(0);
		assertEquals(TASK_ID, upload.m_taskId);
		assertEquals("execution-1", upload.m_executionId); //$NON-NLS-1$
		Map<String, String> logs = unzip(upload.m_content);
		// The compiled client wrote its arguments on one line, then stopped once its input gave a
		// stop line or ended; the three option pairs show which scan-data values the wrapper
		// passes.
		assertEquals("-remoteServerHost 127.0.0.1 -remoteServerPort 4443 -storePass stores-password\nstopped\n", logs.get("client.log")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(logs.get("presenceService.log").contains("Starting Tunnel Client '127.0.0.1:4443'")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void unpacksTheUpdateTheServiceHandsOut() throws Exception {
		// The update is a zip with a single entry, lib/version.txt.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("lib/version.txt")); //$NON-NLS-1$
			zos.write("tunnel 2.0".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		m_service.putUpdate(ComponentType.TUNNEL, zip.toByteArray());

		m_service.queueTask(TaskType.UPDATE_AGENT, "Tunnel"); //$NON-NLS-1$
		m_handler.handleTask();
		// The UPDATE_AGENT task with argument Tunnel must leave the entry unpacked at
		// Client/lib/version.txt under the work folder.
		assertEquals("tunnel 2.0", new String(Files.readAllBytes(new File(m_work, "Client/lib/version.txt").toPath()), StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds a tunnel client that logs its arguments, and "stopped" when told to stop on its input.
	 */
	private void buildTunnelClient(File jar) throws Exception {
		File src = m_tmp.newFolder("tunnelsrc"); //$NON-NLS-1$
		File java = new File(src, "TunnelClient.java"); //$NON-NLS-1$
		// The client is written as one line of source: it overwrites client.log with its joined
		// arguments, reads standard input until a stop line or end of input, then appends stopped.
		// client.log is a relative path, so it appears in the working directory the wrapper starts
		// the client in, which the test expects to be the client folder.
		Files.write(java.toPath(), ("import java.nio.file.*; public class TunnelClient { public static void main(String[] a) throws Exception {" //$NON-NLS-1$
				+ " Path log = Paths.get(\"client.log\"); Files.write(log, (String.join(\" \", a) + \"\\n\").getBytes());" //$NON-NLS-1$
				+ " java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));" //$NON-NLS-1$
				+ " for (String l = in.readLine(); l != null && !l.equals(\"stop\"); l = in.readLine()) { }" //$NON-NLS-1$
				+ " Files.write(log, \"stopped\\n\".getBytes(), StandardOpenOption.APPEND); } }").getBytes()); //$NON-NLS-1$
		// The system compiler returns 0 on success; getSystemJavaCompiler returns null on a JVM
		// without a compiler, so this needs a JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getPath(), java.getPath())); //$NON-NLS-1$
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		// Main-Class lets the wrapper run the jar directly without naming the class.
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "TunnelClient"); //$NON-NLS-1$
		jar.getParentFile().mkdirs();
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			jos.putNextEntry(new ZipEntry("TunnelClient.class")); //$NON-NLS-1$
			jos.write(Files.readAllBytes(new File(src, "TunnelClient.class").toPath())); //$NON-NLS-1$
		}
	}

	/**
	 * Reads each entry fully into a UTF-8 string keyed by entry name; a repeated name keeps the
	 * last content.
	 */
	private static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
				entries.put(entry.getName(), new String(zis.readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}
}
