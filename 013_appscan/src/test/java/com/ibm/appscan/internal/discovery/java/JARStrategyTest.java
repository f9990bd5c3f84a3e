package com.ibm.appscan.internal.discovery.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.vdb.TestInstall;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Discovery of Java bytecode: a folder of compiled classes and a JAR each become one bytecode target
 * (without the stager), and a JAR named by the user gets the staging strategy when the stager is on.
 */
public class JARStrategyTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@After
	public void clearStager() {
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
	}

	@Test
	public void discoversClassFolderAndJar() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File app = m_tmp.newFolder("app");
		File classes = new File(app, "classes");
		File src = m_tmp.newFile("A.java");
		Files.writeString(src.toPath(), "package com.acme; public class A { }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath()));

		IScan scan = ScanModelFactory.newScan();
		assertEquals(1, new Configurator(scan).discover(app, false, null));
		// The scan's open-source target is there too; the one made for the classes is picked.
		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (t.getStrategy() instanceof JARStrategy)
				target = t;
		assertNotNull(target);
		assertEquals(classes.getPath(), target.getPath());

		File jar = new File(m_tmp.getRoot(), "lib.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("com/acme/A.class"));
			out.write(Files.readAllBytes(new File(classes, "com/acme/A.class").toPath()));
		}
		scan = ScanModelFactory.newScan();
		assertEquals(1, new Configurator(scan).discover(jar, false, null));
		assertTrue(scan.getScanTargets().stream().anyMatch(t -> t.getStrategy() instanceof JARStrategy));

		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
		assertTrue(new DiscoveryCore(false, true).getStrategy(jar) instanceof JavaStagerStrategy);
	}
}
