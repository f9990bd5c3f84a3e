/*
 * Writes small appscan-config.xml files into a temporary folder and reads them with
 * ConfigurationHandler into the active scan that CreateHandler sets up. The read call returns a
 * map from each existing target's canonical path to its outputs-only flag. Filters and build info
 * go into the scan's CustomTargetInfo for that path. So createScan must run before read, and
 * lookups must use canonical paths.
 */
package com.ibm.appscan.internal.cli.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.cli.config.handlers.ConfigurationHandler;
import com.ibm.appscan.cli.config.handlers.CreateHandler;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.StringPattern;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads an appscan-config.xml: its existing targets, resolved against the file's directory, with their
 * outputs-only flags, and the filters and build info of a target; a missing target is left out.
 */
public class ConfigurationReaderTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void configurationFileGivesTargetsAndTheirSettings() throws Exception {
		File root = m_temp.getRoot();
		File web = m_temp.newFolder("web");
		File api = m_temp.newFolder("api");
		File config = new File(root, "appscan-config.xml");
		// Three targets are listed but only the web and api folders exist; TargetSettings gives
		// web its build info apart from its Exclude filter.
		Files.write(config.toPath(), ("<Configuration><Targets>"
				+ "<Target path=\"web\"><Exclude>test/</Exclude></Target>"
				+ "<Target path=\"api\" outputs-only=\"true\"/>"
				+ "<Target path=\"missing\"/>"
				+ "</Targets><TargetSettings>"
				+ "<Target path=\"web\"><CustomBuildInfo jdk_path=\"/opt/jdk\"/></Target>"
				+ "</TargetSettings></Configuration>").getBytes());

		// Makes a fresh active scan in ScanManager; read fills that scan, so this call must come
		// first.
		new CreateHandler().createScan();
		ConfigurationHandler handler = new ConfigurationHandler();
		assertTrue(handler.isValidConfigFile(config));
		Map<String, Boolean> targets = handler.read(config);

		// Two, not three: missing has no folder and is dropped.
		assertEquals(2, targets.size());
		// Keys are canonical paths, and web, which has no outputs-only attribute, reads as FALSE.
		assertEquals(Boolean.FALSE, targets.get(web.getCanonicalPath()));
		assertEquals(Boolean.TRUE, targets.get(api.getCanonicalPath()));
		CustomTargetInfo info = ScanManager.getInstance().getActiveScan().getCustomTargetInfo(web.getCanonicalPath());
		assertTrue(info.getExcludes().contains(new StringPattern("test/"))); //$NON-NLS-1$
		assertEquals("/opt/jdk", info.getBuildInfos().get("jdk_path")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void filterOutsideSectionsAppliesToItsTarget() throws Exception {
		File web = m_temp.newFolder("web");
		File config = new File(m_temp.getRoot(), "appscan-config.xml");
		// Here the Include sits in a Target directly under Configuration, outside both Targets and
		// TargetSettings, and it still reaches web.
		Files.write(config.toPath(), ("<Configuration><Targets><Target path=\"web\"/></Targets>"
				+ "<Target path=\"web\"><Include>src/</Include></Target>"
				+ "</Configuration>").getBytes());

		// Each test starts its own active scan before reading.
		new CreateHandler().createScan();
		new ConfigurationHandler().read(config);

		CustomTargetInfo info = ScanManager.getInstance().getActiveScan().getCustomTargetInfo(web.getCanonicalPath());
		assertTrue(info.getIncludes().contains(new StringPattern("src/"))); //$NON-NLS-1$
	}
}
