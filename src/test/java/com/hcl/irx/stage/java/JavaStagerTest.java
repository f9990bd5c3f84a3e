/*
 * Verifies that staging a jar whose only content is another jar reaches the class inside the
 * nested one. A class that uses a second class is compiled, and its class file is wrapped in an
 * inner jar. That jar is stored under lib/ in an outer jar written to disk. After staging and
 * finalizing, the class must appear at its package path in the stage directory, count as user
 * code, and give its package as the only analysis package.
 */
package com.hcl.irx.stage.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hcl.clazz.info.ClassInfo;
import com.ibm.appscan.vdb.TestInstall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stages a jar that holds a nested jar with a user class.
 */
public class JavaStagerTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void stagesNestedJar() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		File src = m_tmp.newFolder("src");
		File classes = m_tmp.newFolder("classes");
		File a = new File(src, "A.java");
		Files.writeString(a.toPath(), "package com.acme.web; public class A { B b; }");
		Files.writeString(new File(src, "B.java").toPath(), "package com.acme.web; public class B { }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), a.getPath(), new File(src, "B.java").getPath()));
		File classA = new File(classes, "com/acme/web/A.class");
		// Confirms up front that the class file really refers to B, so the staged class carries a
		// dependency the archive does not hold.
		assertTrue(new ClassInfo(classA).getDependentClasses().contains("com.acme.web.B"));

		// Only A.class goes into the inner jar; B is left out.
		byte[] inner = jar("com/acme/web/A.class", Files.readAllBytes(classA.toPath()));
		File outer = new File(m_tmp.getRoot(), "app.jar");
		try (FileOutputStream out = new FileOutputStream(outer)) {
			// The outer jar holds the bytes of the inner jar as its one entry, so A can only be
			// reached by unpacking the nested archive.
			out.write(jar("lib/inner.jar", inner));
		}

		JavaStager stager = new JavaStager(m_tmp.newFolder("stage"), null, null, null, new HashSet<>());
		stager.stageFileOrDirectory(outer);
		stager.finalizeStaging();
		File staged = new File(stager.getStageDirectory(), "com/acme/web/A.class");
		assertTrue(staged.isFile());
		assertTrue(stager.getUserCodeFiles().contains(staged));
		assertEquals(new HashSet<>(Arrays.asList("com.acme.web")), stager.getAnalysisPackagesTrimmed());
	}

	/**
	 * Builds a jar with one entry in memory and returns its bytes.
	 */
	private static byte[] jar(String name, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new ZipEntry(name));
			jar.write(data);
			jar.closeEntry();
		}
		// The try block has already closed the jar stream, which writes the archive's central
		// directory. Reading the buffer before the close would give an incomplete archive.
		return bytes.toByteArray();
	}
}
