/*
 * Packs a one-element assessment file under a scan name that holds a dot and an open parenthesis,
 * and checks that the .irx keeps that name whole. The class setup must run first: it writes a
 * version.info into a temporary install root, turns encryption off through the no-encrypt property
 * and points the directory locator at that root.
 */
package com.ibm.appscan.cli.config.handlers;

import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Packages an assessment into a scan file of the given name.
 */
public class PackageHandlerTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void setUpInstallRoot() throws Exception {
		File root = Files.createTempDirectory("install").toFile(); //$NON-NLS-1$
		root.deleteOnExit();
		Files.write(new File(root, "version.info").toPath(), "version=1.0.0\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty(SystemUtil.PROP_NOENCRYPT, ""); //$NON-NLS-1$
		CommonCore.getDirectoryLocator().setProductRoot(root.getPath());
	}

	@Test
	public void nameWithParenthesisInItsSuffixIsUsed() throws Exception {
		File assessment = m_temp.newFile("a.ozasmt"); //$NON-NLS-1$
		Files.write(assessment.toPath(), "<AssessmentRun/>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		File out = m_temp.newFolder("out"); //$NON-NLS-1$

		// Expecting app.v(2.irx means the part after the dot is not taken for an extension, and
		// the parenthesis is kept as it is.
		new PackageHandler().packFile("app.v(2", out.getPath(), ".ozasmt", assessment.getPath()); //$NON-NLS-1$ //$NON-NLS-2$

		assertTrue(new File(out, "app.v(2.irx").isFile()); //$NON-NLS-1$
	}
}
