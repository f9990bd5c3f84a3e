/*
 * Sets up a minimal install: a version.info file, the install directory property, the product root
 * and the PROP_NOENCRYPT property. It then feeds one .NET target description on standard input and
 * runs PrepareAction into an .irx file. Finally it unpacks the result with PackageUtil and checks
 * for the expected descriptor.
 */
package com.ibm.appscan.visualstudio.plugin.actions;

import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Prepares a scan of a .NET output folder, read from standard input, through the SDK's scan
 * manager into an .irx.
 */
public class PrepareActionTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void prepareWritesIrx() throws Exception {
		File root = m_temp.newFolder("install"); //$NON-NLS-1$
		Files.write(new File(root, "version.info").toPath(), "version=1.0.0\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("appscan.install.dir", root.getPath()); //$NON-NLS-1$
		// The property is set with an empty value.
		System.setProperty(SystemUtil.PROP_NOENCRYPT, ""); //$NON-NLS-1$
		CommonCore.getDirectoryLocator().setProductRoot(root.getPath());

		File bin = m_temp.newFolder("bin"); //$NON-NLS-1$
		Files.write(new File(bin, "App.dll").toPath(), "MZ".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		// Input is key=value lines; target= starts a target, output= names its folder and EOF ends
		// the input.
		String input = "target=web\noutput=" + bin + "\nEOF\n"; //$NON-NLS-1$ //$NON-NLS-2$
		File irx = new File(m_temp.newFolder("out"), "app.irx"); //$NON-NLS-1$ //$NON-NLS-2$

		// System.in is saved and restored in finally, so later tests keep the real standard input
		// even if execute throws.
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
			assertTrue(new PrepareAction(irx).execute());
		} finally {
			System.setIn(in);
		}

		File unpacked = m_temp.newFolder("unpacked"); //$NON-NLS-1$
		PackageUtil.unpack(irx, unpacked);
		// The expected entry has the same base name as app.irx.
		assertTrue(new File(unpacked, "app.ipva.xml").isFile()); //$NON-NLS-1$
	}
}
