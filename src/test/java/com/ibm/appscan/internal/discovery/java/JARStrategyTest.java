package com.ibm.appscan.internal.discovery.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;
import com.ibm.appscan.vdb.TestInstall;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.internal.discovery.java.stage.JavaStagerStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
 * Without the stager, validation reports each package a JAR misses once, and a JAR inside a JAR
 * finds its own classes; with it, a web root folder has its classes and JSPs staged, and a slice
 * whose cached copy cannot be unpacked is made again.
 */
public class JARStrategyTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@After
	public void clearStager() {
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
		System.clearProperty("USE_SLICER"); //$NON-NLS-1$
	}

	/**
	 * A test install root whose JDK is the running one and whose helper programs are the build's.
	 */
	private void install() throws Exception {
		File root = m_tmp.newFolder("install"); //$NON-NLS-1$
		TestInstall.create(root);
		Files.createSymbolicLink(new File(root, "jre").toPath(), Paths.get(System.getProperty("java.home"))); //$NON-NLS-1$ //$NON-NLS-2$
		Files.createSymbolicLink(new File(root, "lib").toPath(), new File("dist/lib").getAbsoluteFile().toPath()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Compiles sources, given as pairs of path and text, into a new folder.
	 */
	private File compile(String... sources) throws Exception {
		File src = m_tmp.newFolder();
		File classes = m_tmp.newFolder();
		String[] args = new String[sources.length / 2 + 2];
		args[0] = "-d"; //$NON-NLS-1$
		args[1] = classes.getPath();
		for (int i = 0; i < sources.length; i += 2) {
			File file = new File(src, sources[i]);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), sources[i + 1]);
			args[i / 2 + 2] = file.getPath();
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
		return classes;
	}

	/**
	 * Writes a JAR of the named files of a folder.
	 */
	private static File jar(File jar, File folder, String... names) throws Exception {
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(new File(folder, name).toPath()));
			}
		}
		return jar;
	}

	/**
	 * Discovers and validates a JAR without the stager.
	 */
	private Map<IScanTarget, List<String>> missingDependencies(File jar) throws Exception {
		install();
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		Configurator configurator = new Configurator(ScanModelFactory.newScan());
		assertEquals(1, configurator.discover(jar, false, null));
		configurator.validate(null);
		return configurator.getMissingDependencies();
	}

	@Test
	public void missingPackageIsReportedOnce() throws Exception {
		File classes = compile("org/ext/Lib.java", "package org.ext; public class Lib { public static int f() { return 1; } }", //$NON-NLS-1$ //$NON-NLS-2$
			"org/ext/Other.java", "package org.ext; public class Other { public static int g() { return 2; } }", //$NON-NLS-1$ //$NON-NLS-2$
			"com/acme/A.java", "package com.acme; public class A { int a() { return org.ext.Lib.f(); } }", //$NON-NLS-1$ //$NON-NLS-2$
			"com/acme/B.java", "package com.acme; public class B { int b() { return org.ext.Lib.f() + org.ext.Other.g(); } }"); //$NON-NLS-1$ //$NON-NLS-2$
		File jar = jar(new File(m_tmp.getRoot(), "use.jar"), classes, "com/acme/A.class", "com/acme/B.class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<IScanTarget, List<String>> missing = missingDependencies(jar);
		assertEquals(1, missing.size());
		assertEquals(Collections.singletonList("org.ext.*"), missing.values().iterator().next()); //$NON-NLS-1$
	}

	@Test
	public void nestedJarFindsItsOwnClasses() throws Exception {
		File classes = compile("com/acme/util/Strings.java", "package com.acme.util; public class Strings { public static String trim(String s) { return s.trim(); } }", //$NON-NLS-1$ //$NON-NLS-2$
			"com/acme/util/Helper.java", "package com.acme.util; public class Helper { String go(String s) { return Strings.trim(s); } }"); //$NON-NLS-1$ //$NON-NLS-2$
		jar(new File(classes, "util.jar"), classes, "com/acme/util/Strings.class", "com/acme/util/Helper.class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File app = jar(new File(m_tmp.getRoot(), "app.jar"), classes, "util.jar"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Collections.emptyMap(), missingDependencies(app));
	}

	@Test
	public void webRootFolderIsStaged() throws Exception {
		install();
		System.setProperty("USE_SLICER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File web = m_tmp.newFolder("web"); //$NON-NLS-1$
		File classes = compile("com/acme/A.java", "package com.acme; public class A { }"); //$NON-NLS-1$ //$NON-NLS-2$
		File clazz = new File(web, "WEB-INF/classes/com/acme/A.class"); //$NON-NLS-1$
		clazz.getParentFile().mkdirs();
		Files.copy(new File(classes, "com/acme/A.class").toPath(), clazz.toPath()); //$NON-NLS-1$
		Files.writeString(new File(web, "index.jsp").toPath(), "<html><%= 1 %></html>"); //$NON-NLS-1$ //$NON-NLS-2$

		IScan scan = ScanModelFactory.newScan();
		scan.setSaveLocation(new SaveLocation(new File(m_tmp.getRoot(), "web.irx"))); //$NON-NLS-1$
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(web, false, null));
		configurator.validate(null);
		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (t.getStrategy() instanceof JavaStagerStrategy)
				target = t;
		String[] sources = target.getScanFiles().stream().map(IScanFile::getSourcePath).sorted().toArray(String[]::new);
		assertEquals(Arrays.asList(clazz.getPath(), new File(web, "index.jsp").getPath()), Arrays.asList(sources)); //$NON-NLS-1$
	}

	/**
	 * A cached slice that cannot be unpacked is made again from the bucket's own scan files.
	 */
	@Test
	public void unusableCachedSliceIsMadeAgain() throws Exception {
		install();
		Files.copy(Paths.get("dist/config/file_extensions.xml"), new File(m_tmp.getRoot(), "install/config/file_extensions.xml").toPath()); //$NON-NLS-1$ //$NON-NLS-2$
		File cache = m_tmp.newFolder("cache"); //$NON-NLS-1$
		System.setProperty("IRX_MINOR_CACHE_HOME", cache.getPath()); //$NON-NLS-1$
		File classes = compile("com/acme/A.java", "package com.acme; public class A { }"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : new String[] { "first", "second" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IScan scan = ScanModelFactory.newScan();
			scan.setSaveLocation(new SaveLocation(new File(m_tmp.getRoot(), name + ".irx"))); //$NON-NLS-1$
			Configurator configurator = new Configurator(scan);
			assertEquals(1, configurator.discover(classes, false, null));
			configurator.validate(null);
			for (File entry : new File(cache, ".appscan/irx_cache").listFiles()) //$NON-NLS-1$
				if (!entry.getName().equals("buckets.json")) //$NON-NLS-1$
					Files.writeString(entry.toPath(), "not a zip"); //$NON-NLS-1$
		}
		System.clearProperty("IRX_MINOR_CACHE_HOME"); //$NON-NLS-1$
		File[] buckets = new File(m_tmp.getRoot(), "second_files/slices/Java").listFiles(File::isDirectory); //$NON-NLS-1$
		assertEquals(1, buckets.length);
		String ir = Files.readString(new File(buckets[0], buckets[0].getName() + ".ipva.xml").toPath()); //$NON-NLS-1$
		assertTrue(ir, ir.contains("com/acme/A.class")); //$NON-NLS-1$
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
