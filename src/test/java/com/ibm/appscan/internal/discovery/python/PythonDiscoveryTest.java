/*
 * Fills a folder with two Python files, one of them in a subfolder with an upper-case extension,
 * and a text file. It then checks that discovery makes a Python-language target and that
 * validation gives it only the two .py files.
 */
package com.ibm.appscan.internal.discovery.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A plain directory of Python sources becomes one Python target holding the Python files only.
 */
public class PythonDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void directoryOfPythonSourcesIsAPythonTarget() throws Exception {
		File app = m_temp.newFolder("app");
		new File(app, "pkg").mkdir();
		Files.write(new File(app, "main.py").toPath(), "print(1)\n".getBytes());
		// The .PY extension checks that matching ignores case.
		Files.write(new File(app, "pkg/util.PY").toPath(), "x = 1\n".getBytes());
		// notes.txt must be left out.
		Files.write(new File(app, "notes.txt").toPath(), "text\n".getBytes());

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(app, false, null));
		// The scan's open-source target is there too; the one made for the directory is picked.
		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (PythonStrategy.class.getName().equals(t.getStrategyClass()))
				target = t;
		assertNotNull(target);
		assertEquals("Python", target.getLanguageType());

		configurator.validate(null);
		// Two files: main.py and the nested pkg/util.PY.
		assertEquals(2, target.getScanFiles().size());
		for (IScanFile file : target.getScanFiles())
			assertEquals(true, file.getFile().getName().toLowerCase().endsWith(".py"));
	}
}
