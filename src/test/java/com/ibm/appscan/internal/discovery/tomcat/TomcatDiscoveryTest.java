/*
 * Lays out a minimal Tomcat install: a conf folder, an empty lib/catalina.jar and an apps folder
 * holding two exploded web apps and one WAR. webapps writes server.xml, discovers into a fresh
 * scan and returns the names of the children of every TomcatStrategy target. The test calls it
 * twice. The first server.xml gives a relative appBase and leaves unpackWARs unset, and the second
 * gives an absolute appBase with unpackWARs false. A host named other, pointing at webapps, sits
 * beside the default host in both, so only the defaultHost entry may count.
 */
package com.ibm.appscan.internal.discovery.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Tomcat server folder becomes a server target whose children are the web applications of its
 * default host: the folders under appBase when the host unpacks WARs, the WAR files when it does not.
 */
public class TomcatDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@After
	public void clearStager() {
		// Removed after each test so the USE_STAGER value set in the test does not reach other
		// tests in the same JVM.
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
	}

	private List<String> webapps(File tomcat, String host) throws Exception {
		// server.xml is overwritten on every call and each call builds a new scan, so the two
		// discoveries share only the files on disk.
		Files.writeString(new File(tomcat, "conf/server.xml").toPath(), //$NON-NLS-1$
			"<Server><Service name=\"Catalina\"><Engine name=\"Catalina\" defaultHost=\"localhost\">" //$NON-NLS-1$
				+ "<Host name=\"other\" appBase=\"webapps\"/>" + host + "</Engine></Service></Server>"); //$NON-NLS-1$ //$NON-NLS-2$
		IScan scan = ScanModelFactory.newScan();
		new Configurator(scan).discover(tomcat, false, null);
		List<String> names = new ArrayList<String>();
		for (IScanTarget server : scan.getScanTargets()) {
			// Only children of TomcatStrategy targets are gathered; any other target discovery
			// produces for the folder is skipped.
			if (server.getStrategy() instanceof TomcatStrategy)
				for (IScanTarget webapp : server.getChildren())
					names.add(webapp.getName());
		}
		return names;
	}

	@Test
	public void appBaseAndUnpackWARsOfTheDefaultHost() throws Exception {
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File tomcat = m_temp.newFolder("tomcat"); //$NON-NLS-1$
		new File(tomcat, "conf").mkdirs(); //$NON-NLS-1$
		new File(tomcat, "lib").mkdirs(); //$NON-NLS-1$
		assertTrue(new File(tomcat, "lib/catalina.jar").createNewFile()); //$NON-NLS-1$
		File apps = new File(tomcat, "apps"); //$NON-NLS-1$
		new File(apps, "shop/WEB-INF").mkdirs(); //$NON-NLS-1$
		new File(apps, "admin/WEB-INF").mkdirs(); //$NON-NLS-1$
		// store.war holds just two bytes rather than a real archive; it is only checked by name.
		Files.writeString(new File(apps, "store.war").toPath(), "PK"); //$NON-NLS-1$ //$NON-NLS-2$

		List<String> unpacked = webapps(tomcat, "<Host name=\"localhost\" appBase=\"apps\"/>"); //$NON-NLS-1$
		// With unpackWARs left unset, the two exploded folders are the web apps and store.war is
		// not listed, so the size is 2.
		assertEquals(2, unpacked.size());
		assertTrue(unpacked.contains("shop") && unpacked.contains("admin")); //$NON-NLS-1$ //$NON-NLS-2$
		// With unpackWARs false and an absolute appBase, only store.war is listed; comparing whole
		// lists also proves shop and admin are gone.
		assertEquals(List.of("store.war"), webapps(tomcat, "<Host name=\"localhost\" appBase=\"" //$NON-NLS-1$ //$NON-NLS-2$
			+ apps.getAbsolutePath() + "\" unpackWARs=\"false\"/>")); //$NON-NLS-1$
	}
}
