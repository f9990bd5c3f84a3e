/*
 * Builds a sample project and a plug-in install in a temporary folder, runs the prepare step on
 * the project, and checks that the result is a zip holding an internal.scan entry.
 */
package com.ibm.appscan.intellij.plugin.tasks;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.idea.PrepareExample;

/**
 * The plug-in's PrepareTask writes a scan file of a project whose module holds compiled classes.
 */
public class PrepareTaskTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void prepareWritesIrx() throws Exception {
		File project = PrepareExample.writeProject(new File(m_folder.getRoot(), "demo"));
		PrepareExample.installPlugin(new File(m_folder.getRoot(), "plugins"));
		File irx = PrepareExample.prepare(project, false);
		assertTrue(irx.isFile());
		// The .irx is opened as a zip, and try-with-resources closes it before the temporary
		// folder is deleted.
		try (ZipFile zip = new ZipFile(irx)) {
			assertTrue(zip.getEntry("internal.scan") != null);
		}
	}
}
