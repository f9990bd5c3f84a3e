/*
 * Packs a WAR from name and text pairs with zip and war, two helpers that EARDiscoveryTest also
 * uses, and runs Configurator discovery and validation on it with the stager off. The WAR target
 * must report TOMCAT as its web server type. It must also carry a scan file whose source path is
 * index.jsp and whose file is a compiled index_jsp.class that exists on disk.
 */
package com.ibm.appscan.internal.discovery.jee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A WAR is unpacked into its staging directory and its JSP files are compiled by the default Tomcat
 * JSP compiler (JasperRunner in the install's shared jar, on the install's tc jars); the compiled
 * classes become the target's scan files with the JSP as their source.
 */
public class WARDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@After
	public void clearStager() {
		System.clearProperty("USE_STAGER"); //$NON-NLS-1$
	}

	/**
	 * Writes a zip file of name/content pairs.
	 */
	static File zip(File file, String... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries come in name and text pairs, so the loop steps by two; an odd count throws
			// ArrayIndexOutOfBoundsException on the last name.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/**
	 * Makes a minimal WAR: a version 3.1 web.xml and one JSP with a scriptlet loop and an
	 * expression, so the JSP has Java code to compile.
	 */
	static File war(File file) throws Exception {
		return zip(file, "WEB-INF/web.xml", "<web-app version=\"3.1\"/>", //$NON-NLS-1$ //$NON-NLS-2$
			"index.jsp", "<html><% for (int i = 0; i < 2; i++) { %><p><%= i %></p><% } %></html>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void jspFilesAreCompiled() throws Exception {
		// Set first, so the WAR gets WARStrategy instead of the stager.
		System.setProperty("USE_STAGER", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		File war = war(new File(m_temp.getRoot(), "shop.war")); //$NON-NLS-1$
		IScan scan = ScanModelFactory.newScan();
		scan.setSaveLocation(new SaveLocation(new File(m_temp.getRoot(), "shop.irx"))); //$NON-NLS-1$
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(war, false, null));
		// Validation must succeed, and the compiled JSP is looked for only after it.
		assertTrue(configurator.validate(null));

		IScanTarget target = null;
		for (IScanTarget t : scan.getScanTargets())
			if (t.getStrategy() instanceof WARStrategy)
				target = t;
		assertNotNull(target);
		// The web_server_type build property reads TOMCAT even though the test never sets it.
		assertEquals("TOMCAT", target.getBuildInfoManager().getProperty("web_server_type")); //$NON-NLS-1$ //$NON-NLS-2$
		IScanFile compiled = null;
		for (IScanFile file : target.getScanFiles())
			if ("index.jsp".equals(file.getSourcePath())) //$NON-NLS-1$
				compiled = file;
		assertNotNull(compiled);
		// Separators are turned into '/' so the suffix check works on any platform; the JSP
		// compiles to index_jsp in package org.apache.jsp.
		assertTrue(compiled.getFile().getPath().replace(File.separatorChar, '/').endsWith("/org/apache/jsp/index_jsp.class")); //$NON-NLS-1$
		assertTrue(compiled.getFile().isFile());
	}
}
