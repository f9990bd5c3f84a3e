/*
 * Writes a settings file with four named values into config/ of a temporary install root, points
 * the install-dir property and the directory locator at that root, and reads the values back
 * through CommonCore's configuration. The setup has to be done before the test asks for the
 * configuration, because the values it checks exist in that file alone.
 */
package com.ibm.appscan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads settings from a settings file in the config folder of the install root.
 */
public class ConfigurationTest {

	@BeforeClass
	public static void setUpInstallRoot() throws Exception {
		File root = Files.createTempDirectory("install").toFile(); //$NON-NLS-1$
		File config = new File(root, "config"); //$NON-NLS-1$
		config.mkdirs();
		String settings = "<Settings>\n" //$NON-NLS-1$
				+ "\t<Setting name=\"ServerUrl\" value=\"http://localhost:9000\"/>\n" //$NON-NLS-1$
				+ "\t<Setting name=\"DisableVersionCheck\" value=\"TRUE\"/>\n" //$NON-NLS-1$
				+ "\t<Setting name=\"USE_SLICER\" value=\"false\"/>\n" //$NON-NLS-1$
				+ "\t<Setting name=\"timeout\" value=\"42\"/>\n" //$NON-NLS-1$
				+ "</Settings>\n"; //$NON-NLS-1$
		Files.write(new File(config, "test.apsettings").toPath(), settings.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		System.setProperty("appscan.install.dir", root.getPath()); //$NON-NLS-1$
		CommonCore.getDirectoryLocator().setProductRoot(root.getPath());
	}

	@Test
	public void readsSettings() {
		Configuration configuration = CommonCore.getConfiguration();
		assertEquals("http://localhost:9000", configuration.getSettingValue("ServerUrl")); //$NON-NLS-1$ //$NON-NLS-2$
		// The value is stored as the text 42 and comes back as a number.
		assertEquals(42, configuration.getSettingValueLong("timeout", 0)); //$NON-NLS-1$
		// The file stores upper-case TRUE, so the boolean read has to ignore case for this to
		// pass.
		assertTrue(configuration.getSettingValueBooleanDefaultFalse("DisableVersionCheck")); //$NON-NLS-1$
		assertFalse(configuration.getSettingValueBooleanDefaultTrue("USE_SLICER")); //$NON-NLS-1$
		// For a name that is not in the file, the default-true getter gives true and the plain
		// getter gives null.
		assertTrue(configuration.getSettingValueBooleanDefaultTrue("absent")); //$NON-NLS-1$
		assertNull(configuration.getSettingValue("absent")); //$NON-NLS-1$
	}
}
