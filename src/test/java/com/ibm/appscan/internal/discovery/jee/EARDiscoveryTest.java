/*
 * Builds a WAR with WARDiscoveryTest's helpers, packs it into an EAR that also holds an
 * application.xml, and runs discovery and validation with the stager off. The EAR becomes an
 * EARStrategy target whose single child is a WARStrategy target named after the inner archive.
 */
package com.ibm.appscan.internal.discovery.jee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An EAR is unpacked and the WAR inside it becomes a nested WAR target.
 */
public class EARDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@After
	public void clearStager() {
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
	}

	@Test
	public void warInEarIsNested() throws Exception {
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File war = WARDiscoveryTest.war(m_temp.newFile("shop.war")); //$NON-NLS-1$
		File ear = new File(m_temp.getRoot(), "shop.ear"); //$NON-NLS-1$
		// The EAR is first written as a zip holding only the descriptor, and the WAR is added to
		// it afterwards.
		WARDiscoveryTest.zip(ear, "META-INF/application.xml", "<application version=\"7\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		// Opening the zip as a file system lets the WAR be copied in as an entry; closing the file
		// system writes the archive.
		try (FileSystem fs = FileSystems.newFileSystem(ear.toPath())) {
			Files.copy(war.toPath(), fs.getPath("shop.war")); //$NON-NLS-1$
		}
		IScan scan = ScanModelFactory.newScan();
		// A save location is set before discovery, as in the WAR test.
		scan.setSaveLocation(new SaveLocation(new File(m_temp.getRoot(), "shop.irx"))); //$NON-NLS-1$
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(ear, false, null));
		configurator.validate(null);

		IScanTarget earTarget = null;
		for (IScanTarget t : scan.getScanTargets())
			if (t.getStrategy() instanceof EARStrategy)
				earTarget = t;
		// Children are checked after validate has run; the single child must be the WAR.
		assertEquals(1, earTarget.getChildren().size());
		IScanTarget warTarget = earTarget.getChildren().iterator().next();
		assertTrue(warTarget.getStrategy() instanceof WARStrategy);
		assertEquals("shop.war", warTarget.getName()); //$NON-NLS-1$
	}
}
