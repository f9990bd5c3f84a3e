/*
 * Writes a few small files under a temporary folder, runs discovery, and then reads the static
 * WSScanTarget.instance, which both tests share, to see what it collected. The first test compares
 * the collected checksums with WSUtils.calculateSHA1 of the written files. The second counts the
 * files gathered from a folder holding nothing but one wheel.
 */
package com.ibm.appscan.internal.discovery.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.discovery.ws.utils.WSUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The third-party files of a folder land in the scan's open-source target, keyed by SHA-1, each
 * content once.
 */
public class WSDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void thirdPartyJarsAreInTheOpenSourceTarget() throws Exception {
		File dir = m_temp.newFolder("libs");
		File a = write(dir, "lib/a.jar", "first jar");
		// Same bytes as a.jar, so its SHA-1 equals a's and adds no new entry; the expected set
		// names only a, b and c.
		write(dir, "lib/copy-of-a.jar", "first jar");
		File b = write(dir, "lib/b.jar", "second jar");
		// A gem becomes a target of its own and is listed as well.
		File c = write(dir, "lib/c.gem", "a gem");
		// A plain text file, which must not appear among the checksums.
		write(dir, "notes.txt", "text");

		IScan scan = ScanModelFactory.newScan();
		// the jars and the gem become targets of their own, staged in the scan's folder
		scan.setSaveLocation(new SaveLocation(new File(m_temp.getRoot(), "libs.irx")));
		new Configurator(scan).discover(dir, false, null);

		assertTrue(scan.getScanTargets().contains(WSScanTarget.instance));
		Set<String> checksums = new TreeSet<String>();
		// The TreeSet drops repeated checksums, so the comparison is about distinct contents, not
		// about how many scan files the target holds.
		for (IScanFile file : WSScanTarget.instance.getScanFiles())
			checksums.add(file.getChecksum());
		assertEquals(new TreeSet<String>(Arrays.asList(WSUtils.calculateSHA1(a), WSUtils.calculateSHA1(b), WSUtils.calculateSHA1(c))), checksums);
	}

	@Test
	public void folderOfOnlyOpenSourceFilesIsDiscovered() throws Exception {
		File dir = m_temp.newFolder("wheels");
		write(dir, "pkg-1.0-py3-none-any.whl", "a wheel");

		// A single wheel is enough for discover to return 1, and the shared target must then hold
		// exactly one file; this scan has no save location, unlike the first test.
		assertEquals(1, new Configurator(ScanModelFactory.newScan()).discover(dir, false, null));
		assertEquals(1, WSScanTarget.instance.getScanFiles().size());
	}

	private static File write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}
}
