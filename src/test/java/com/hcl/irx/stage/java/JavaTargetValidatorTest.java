/*
 * Checks that validating a discovered target reports a class it needs but cannot find. Two classes
 * are compiled and the class file of the used one is deleted. The folder is then handed to a
 * Configurator, which must discover one target. After validation, the target whose path matches
 * the folder is picked from the scan's targets, and its MissingDependency issues must name the
 * missing class's package as a wildcard.
 */
package com.hcl.irx.stage.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.model.validation.MissingDependency;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.vdb.TestInstall;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A class that refers to a class missing from the target's classpaths gives a missing dependency
 * on the referred package when the target is validated.
 */
public class JavaTargetValidatorTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * USE_STAGER is a JVM-wide property, so it is cleared after each test to keep it from reaching
	 * other tests in the same run.
	 */
	@After
	public void clearStager() {
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
	}

	@Test
	public void reportsMissingReference() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		// Set to false for this test only; clearStager removes it again.
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File src = m_tmp.newFolder("src");
		File classes = m_tmp.newFolder("classes");
		File uses = new File(src, "Uses.java");
		File lib = new File(src, "Lib.java");
		Files.writeString(uses.toPath(), "package com.acme; public class Uses { int call() { return new com.other.Lib().value(); } }");
		Files.writeString(lib.toPath(), "package com.other; public class Lib { public int value() { return 1; } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), uses.getPath(), lib.getPath()));
		// Deleting Lib.class leaves Uses referring to com.other.Lib with nothing on the classpath
		// to supply it.
		Files.delete(new File(classes, "com/other/Lib.class").toPath());

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		// discover returns the number of targets found, so 1 means the classes folder became a
		// single target.
		assertEquals(1, configurator.discover(classes, false, null));
		configurator.validate(null);
		// The scan's open-source target is there too; the one made for the classes is picked.
		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (classes.getPath().equals(t.getPath()))
				target = t;
		assertNotNull(target);
		Set<String> missing = new HashSet<String>();
		for (IValidationIssue issue : target.getValidationIssues())
			if (issue instanceof MissingDependency)
				missing.add(((MissingDependency) issue).getMissingReference().getPath());
		assertTrue(missing.toString(), missing.contains("com.other.*"));
	}
}
