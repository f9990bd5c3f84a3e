/*
 * Checks that DiscoveryCore falls back to DirectoryStrategy for a folder, returns no strategy for
 * a plain file, and that discovering a folder holding only a Markdown file adds no target.
 */
package com.ibm.appscan.internal.discovery.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.discovery.DiscoveryCore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A directory that no factory recognizes gets the DirectoryStrategy; when its crawl makes no target,
 * nothing is added to the scan.
 */
public class DirectoryStrategyTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void unrecognizedDirectoryFallsBackAndAddsNothingWhenEmptyOfTargets() throws Exception {
		File dir = m_temp.newFolder("docs");
		File readme = new File(dir, "README.md");
		Files.write(readme.toPath(), "text\n".getBytes());

		DiscoveryCore registry = new DiscoveryCore(false, true);
		assertTrue(registry.getStrategy(dir) instanceof DirectoryStrategy);
		// A lone README file gets null rather than the directory fallback.
		assertNull(registry.getStrategy(readme));

		IScan scan = ScanModelFactory.newScan();
		// Zero targets are counted because the README gives the crawl nothing to add.
		assertEquals(0, new Configurator(scan).discover(dir, false, null));
		// Only the open-source target that every scan holds, with nothing in it.
		assertEquals(1, scan.getScanTargets().size());
		assertTrue(scan.getScanTargets().iterator().next().getScanFiles().isEmpty());
	}
}
