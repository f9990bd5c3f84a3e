package com.ibm.appscan.saas.serviceupdater.tests;

import com.ibm.appscan.saas.serviceupdater.ConfigUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConfigUpdaterTests {

	/**
	 * The agent's configuration template, relative to the repository root, the tests' working directory.
	 */
	private static final File CONFIG_FILE = new File("src/main/agentservice/config.properties");
	private static final String CONFIG_PROPERTIES_BEFORE = "config.properties.before";
	private File tempConfigFile;

	@Before
	public void before() throws IOException {
		tempConfigFile = File.createTempFile("config", "properties");
		// The file is deleted so that Files.copy, which fails when the target already exists, can
		// create it. Only a unique path is wanted.
		tempConfigFile.delete();
	}

	@After
	public void after() {
		FileUtils.deleteQuietly(tempConfigFile);
	}

	@Test
	public void testUpdateConfig() throws IOException {
		// read the expected properties and use the same file as the existing config file
		Properties oldProperties = new Properties();
		try (InputStream is = getClass().getResourceAsStream(CONFIG_PROPERTIES_BEFORE)) {
			oldProperties.load(is);
		}
		try (InputStream is = getClass().getResourceAsStream(CONFIG_PROPERTIES_BEFORE)) {
			Files.copy(is, tempConfigFile.toPath());
		}

		List<String> newConfigLines = FileUtils.readLines(CONFIG_FILE);

		// Passes only if every key in the before-file appears as a "##key=" line in the template.
		ConfigUpdater.updateConfigFile(tempConfigFile, newConfigLines);

		Properties newProperties = new Properties();
		try (InputStream is = new FileInputStream(tempConfigFile)) {
			newProperties.load(is);
		}
		
		// Ensure that the old properties in tempConfigFile are preserved while other comments are updated to
		//  config.properties
		Assert.assertEquals(oldProperties, newProperties);
	}

	@Test
	public void testDeleteProperties() throws IOException {
		// only contains a property that is not referenced by config.properties
		Properties prop = new Properties();
		// Because no line in the template refers to this key, the result must be empty.
		prop.put("NonExistingProperty", "some value");
		try (OutputStream os = new FileOutputStream(tempConfigFile)) {
			prop.store(os, null);
		}

		List<String> newConfigLines = FileUtils.readLines(CONFIG_FILE);

		ConfigUpdater.updateConfigFile(tempConfigFile, newConfigLines);

		Properties newProperties = new Properties();
		try (InputStream is = new FileInputStream(tempConfigFile)) {
			newProperties.load(is);
		}

		// properties that are not referenced in config.properties are not preserved
		Assert.assertTrue(newProperties.isEmpty());
	}

	@Test
	public void testAllPropertiesAreCommentedOut() throws FileNotFoundException, IOException {
		Properties properties = new Properties();

		try (InputStream is = new FileInputStream(CONFIG_FILE)) {
			properties.load(is);
		}
		
		// The updater only takes over values for "##"-commented lines. An uncommented property in
		// the template would overwrite the old value.
		Assert.assertTrue(properties.isEmpty());
	}
}
