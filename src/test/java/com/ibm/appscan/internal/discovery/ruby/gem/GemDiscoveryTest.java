/*
 * Copies a packaged .gem from the test class path into a temporary folder and gives the scan a
 * save location. It then discovers the gem file itself and validates. The target whose strategy
 * class name is GemStrategy must carry the gem's file name and exactly one file, lib/demo.rb under
 * a demo-0.1.0 folder.
 */
package com.ibm.appscan.internal.discovery.ruby.gem;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A .gem file becomes a gem target whose files are the Ruby files unpacked from it.
 */
public class GemDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void gemIsUnpackedIntoAGemTarget() throws Exception {
		File gem = new File(m_temp.newFolder("gems"), "demo-0.1.0.gem"); //$NON-NLS-1$
		// getResourceAsStream resolves the name relative to this class's package, so the .gem must
		// sit beside the test in the resources; a missing resource gives null and Files.copy then
		// throws.
		try (InputStream in = getClass().getResourceAsStream("demo-0.1.0.gem")) { //$NON-NLS-1$
			Files.copy(in, gem.toPath());
		}

		IScan scan = ScanModelFactory.newScan();
		// The save location is set before discovery; the unpacked file is checked only by its path
		// suffix, so the root it is unpacked under is not fixed by the test.
		scan.setSaveLocation(new SaveLocation(new File(m_temp.getRoot(), "demo.irx"))); //$NON-NLS-1$
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(gem, false, null));
		configurator.validate(null);

		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (t.getStrategyClass().equals("com.ibm.appscan.internal.discovery.ruby.gem.GemStrategy")) //$NON-NLS-1$
				target = t;
		assertEquals("demo-0.1.0.gem", target.getName()); //$NON-NLS-1$
		List<String> paths = new ArrayList<String>();
		for (IScanFile file : target.getScanFiles())
			paths.add(file.getFile().getPath().replace(File.separatorChar, '/'));
		assertEquals(1, paths.size());
		assertEquals(true, paths.get(0).endsWith("/demo-0.1.0/lib/demo.rb")); //$NON-NLS-1$
	}
}
