/*
 * Writes a COBOL program, a copybook and a look-alike file into a folder, discovers the folder
 * with Configurator, and checks that validation gives the COBOL target two scan files.
 */
package com.ibm.appscan.internal.discovery.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A directory of COBOL sources becomes one COBOL target; the extensions of the "cobol" group are
 * matched after a dot, so a name merely ending in "cbl" is left out.
 */
public class CobolDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void directoryOfCobolSourcesIsACobolTarget() throws Exception {
		File app = m_temp.newFolder("legacy");
		Files.write(new File(app, "PAYROLL.cbl").toPath(), "       PROGRAM-ID. PAYROLL.\n".getBytes());
		Files.write(new File(app, "EMPREC.cpy").toPath(), "       01 EMP.\n".getBytes());
		// notescbl ends in cbl with no dot before it, so it must not match the cobol extensions.
		Files.write(new File(app, "notescbl").toPath(), "text\n".getBytes());

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		// discover returns one, for the directory's target, even though the scan also holds its
		// open-source target.
		assertEquals(1, configurator.discover(app, false, null));
		// The scan's open-source target is there too; the one made for the directory is picked.
		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (CobolStrategy.class.getName().equals(t.getStrategyClass()))
				target = t;
		assertNotNull(target);

		// Files are counted only after validate has run.
		configurator.validate(null);
		// Two: PAYROLL.cbl and EMPREC.cpy; notescbl is left out.
		assertEquals(2, target.getScanFiles().size());
	}
}
