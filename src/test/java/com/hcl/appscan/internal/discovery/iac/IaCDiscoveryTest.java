/*
 * Checks discovery of infrastructure files. The test discovers a temporary folder, finds the
 * IaCStrategy target among the scan's targets, validates, and compares the sorted names of its
 * files.
 */
package com.hcl.appscan.internal.discovery.iac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Dockerfile and a compose file make one infrastructure-as-code target; message bundles, and
 * secrets files while secrets scanning is off, are left out.
 */
public class IaCDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void dockerAndComposeFilesAreAnIaCTarget() throws Exception {
		File app = m_temp.newFolder("deploy");
		// Both the Dockerfile and the compose file are expected in the target.
		Files.write(new File(app, "Dockerfile").toPath(), "FROM ubuntu\n".getBytes());
		Files.write(new File(app, "docker-compose.yml").toPath(), "services: {}\n".getBytes());
		// A YAML file that is not infrastructure code, so matching on the extension alone would
		// wrongly include it.
		Files.write(new File(app, "messages.yml").toPath(), "a: b\n".getBytes());
		// A dotfile with key-value content, expected to stay out of the target.
		Files.write(new File(app, ".env").toPath(), "KEY=1\n".getBytes());

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		// The folder must yield exactly one target.
		assertEquals(1, configurator.discover(app, false, null));
		// The scan's open-source target is there too; the one made for the directory is picked.
		IScanTarget target = null;
		// If several targets matched the strategy, the last one found would be kept.
		for (IScanTarget t : scan.getScanTargets())
			if (IaCStrategy.class.getName().equals(t.getStrategyClass()))
				target = t;
		assertNotNull(target);

		configurator.validate(null);
		// A TreeSet sorts the names, so the toString comparison does not depend on the order in
		// which files were found.
		Set<String> names = new TreeSet<String>();
		for (IScanFile file : target.getScanFiles())
			names.add(file.getFile().getName());
		// Exactly these two names means both messages.yml and .env were left out.
		assertEquals("[Dockerfile, docker-compose.yml]", names.toString()); //$NON-NLS-1$
	}
}
