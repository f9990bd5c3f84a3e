/*
 * Packs an assessment file into an .irx, reads the version and encryption state back from the
 * package, and unpacks it to compare bytes. The class setup writes version.info into a temporary
 * install root, points the install-dir property and the directory locator at it, and sets the
 * no-encrypt property; all of that must be in place before pack runs.
 */
package com.ibm.appscan.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.appscan.common.CommonCore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Packs an assessment file into an .irx and reads it back.
 */
public class PackageUtilTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static File s_root;

	@BeforeClass
	public static void setUpInstallRoot() throws Exception {
		s_root = Files.createTempDirectory("install").toFile(); //$NON-NLS-1$
		s_root.deleteOnExit();
		// getVersion below must return this 9.8.7, so pack carries the install's version into the
		// package.
		Files.write(new File(s_root, "version.info").toPath(), "version=9.8.7\nkeyid=1\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("appscan.install.dir", s_root.getPath()); //$NON-NLS-1$
		System.setProperty(SystemUtil.PROP_NOENCRYPT, ""); //$NON-NLS-1$
		CommonCore.getDirectoryLocator().setProductRoot(s_root.getPath());
	}

	@Test
	public void packThenUnpack() throws Exception {
		File assessment = m_temp.newFile("a.ozasmt"); //$NON-NLS-1$
		byte[] content = "<AssessmentRun/>".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
		Files.write(assessment.toPath(), content);

		File irx = new File(m_temp.getRoot(), "a.irx"); //$NON-NLS-1$
		PackageUtil.pack(assessment, irx);

		assertEquals("9.8.7", PackageUtil.getVersion(irx)); //$NON-NLS-1$
		assertFalse(PackageUtil.isEncrypted(irx));

		File out = m_temp.newFolder("out"); //$NON-NLS-1$
		PackageUtil.unpack(irx, out);
		// The unpacked file keeps its name a.ozasmt and matches the input byte for byte.
		assertArrayEquals(content, Files.readAllBytes(new File(out, "a.ozasmt").toPath())); //$NON-NLS-1$
	}
}
