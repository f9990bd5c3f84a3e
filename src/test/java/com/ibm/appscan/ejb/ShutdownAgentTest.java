/*
 * Starts a server from a copy of the wlp folder with this JVM's class path and a free port, then
 * starts an in-process EJB container with ShutdownAgent. It runs the agent's timer by hand twice:
 * after a poke the server stays up, and on the next run, with no poke, it stops.
 */
package com.ibm.appscan.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import javax.ejb.Timer;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.wlp.EjbContainer;

/**
 * The idle timer: a poke keeps the server up for another period, an idle period stops it through
 * bin/server stop. The container's timers are expired at once instead of after 20 minutes.
 */
public class ShutdownAgentTest {

	@Rule
	public final TemporaryFolder m_temp = new TemporaryFolder();

	private static int server(File wlp, String action) throws Exception {
		// Runs bin/server for SAServer with the given action through /bin/sh and returns its exit
		// code; the test reads 0 as running and 1 as stopped.
		return new ProcessBuilder("/bin/sh", new File(wlp, "bin/server").getPath(), action, "SAServer").inheritIO().start().waitFor();
	}

	@Test
	public void idleTimerStopsTheServer() throws Exception {
		File wlp = m_temp.newFolder("wlp");
		FileUtils.copyDirectory(new File("stubs/wlp"), wlp);
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(new File(wlp, "usr/servers/SAServer/server.env").toPath(), "WLP_CLASSPATH='" + System.getProperty("java.class.path")
				+ "'\nJVM_ARGS='-Dhttp.port=" + port + "'\n");
		System.setProperty("wlp.install.dir", wlp.getPath());
		assertEquals(0, server(wlp, "start"));

		EjbContainer container = new EjbContainer();
		container.start(Collections.<Class<?>>singletonList(ShutdownAgent.class));
		Timer timer = container.getTimers(ShutdownAgent.class).iterator().next();
		// More than 19 minutes left shows that the timer was just created with its full period.
		assertTrue(timer.getTimeRemaining() > 19 * 60 * 1000L);

		container.getBean(ShutdownAgent.class).poke();
		((Runnable) timer).run();
		assertEquals(0, server(wlp, "status"));
		timer = container.getTimers(ShutdownAgent.class).iterator().next();
		((Runnable) timer).run();
		assertEquals(1, server(wlp, "status"));
		container.stop();
	}
}
