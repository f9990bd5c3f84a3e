/*
 * Builds a temporary install root, fills a class folder with this test's own compiled class, and
 * has the scan manager prepare an .irx from an EclipseJavaTarget over that folder. The .irx is
 * then unpacked to check that demo_1.ipva.xml names the folder and that the class file sits under
 * its package path. The install-dir and no-encrypt system properties stay changed for later tests
 * in the same JVM.
 */
package com.ibm.appscan.eclipse.plugin.targets;

import static org.junit.Assert.assertTrue;

import com.hcl.appscan.sdk.logging.DefaultProgress;
import com.hcl.appscan.sdk.scanners.sast.SASTScanManager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The prepare job's work past the workbench: a Java project's output folder of classes, as the
 * workspace reader gives it, becomes the plug-in's Java target, which the SDK's scan manager
 * prepares, with the scan properties of the job's scan file, into an .irx: the Java class-folder
 * discovery (with the install root's file kinds, config/) stages the folder's compiled class into it.
 */
public class PrepareIrxTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void classFolderToIrx() throws Exception {
		File root = m_temp.newFolder("install"); //$NON-NLS-1$
		Files.write(new File(root, "version.info").toPath(), "version=1.0.0\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		// This must come before the property is set just below: it copies config/ from the install
		// dir the property names on entry, which gives the new root the file kinds the discovery
		// uses.
		FileUtils.copyDirectory(new File(System.getProperty("appscan.install.dir"), "config"), new File(root, "config")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		System.setProperty("appscan.install.dir", root.getPath()); //$NON-NLS-1$
		System.setProperty(SystemUtil.PROP_NOENCRYPT, ""); //$NON-NLS-1$
		CommonCore.getDirectoryLocator().setProductRoot(root.getPath());

		// the project's output folder: one compiled class in its package folder
		File bin = m_temp.newFolder("demo", "bin"); //$NON-NLS-1$ //$NON-NLS-2$
		File clazz = new File(bin, getClass().getName().replace('.', '/') + ".class"); //$NON-NLS-1$
		clazz.getParentFile().mkdirs();
		// A simple name resolves against this class's package, so this reads the very class file
		// the test is running from.
		try (InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".class")) { //$NON-NLS-1$
			Files.copy(in, clazz.toPath());
		}
		Properties read = new Properties();
		read.setProperty("additional_classpath", ""); //$NON-NLS-1$ //$NON-NLS-2$
		read.setProperty("jdk_path", System.getProperty("java.home")); //$NON-NLS-1$ //$NON-NLS-2$
		read.setProperty("src_root", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// The assertion below expects the file at irxDir/ScanName.irx, so the folder, the ScanName
		// demo_1 and the file name must agree.
		File irx = new File(m_temp.newFolder("scans", "demo_1"), "demo_1.irx"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SASTScanManager manager = new SASTScanManager(irx.getParent());
		manager.addScanTarget(new EclipseJavaTarget(bin, read));
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("ScanName", "demo_1"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("irxDir", irx.getParent()); //$NON-NLS-1$
		manager.prepare(new DefaultProgress(), properties);

		assertTrue(irx.isFile());
		File unpacked = m_temp.newFolder("unpacked"); //$NON-NLS-1$
		PackageUtil.unpack(irx, unpacked);
		String ir = new String(Files.readAllBytes(new File(unpacked, "demo_1.ipva.xml").toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
		assertTrue(ir, ir.contains(bin.getPath()));
		// Path.endsWith compares whole name elements, so the class is found at any depth as long
		// as its package folders lead to it.
		Path staged = bin.toPath().relativize(clazz.toPath());
		// Files.walk keeps directories open until the stream is closed, hence the
		// try-with-resources.
		try (Stream<Path> files = Files.walk(unpacked.toPath())) {
			assertTrue(files.anyMatch(file -> file.endsWith(staged)));
		}
	}
}
