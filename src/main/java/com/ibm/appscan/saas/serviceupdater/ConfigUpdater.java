package com.ibm.appscan.saas.serviceupdater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ConfigUpdater {

	/**
	 * Updates a config file with new content.
	 * <p>
	 * 
	 * This method loads the existing configuration properties, overwrites the file with the newly provided content and takes over the values of the old file for
	 * properties that are referenced in the new content.
	 * <p>
	 * This method tries to preserve the old file content by loading it. If there's a problem, it will be left unchanged. Properties that are no longer referenced in newConfigLines
	 * are #not# preserved.
	 * 
	 * @param configFile file that should be updated
	 * @param newConfigLines new contents of the file that it should be overwritten with
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void updateConfigFile(File configFile, List<String> newConfigLines) throws IOException, FileNotFoundException {
		// read old properties from config file
		Properties oldProperties = new Properties();
		// A missing or unreadable file fails here, before anything is moved, so the original stays
		// as it was.
		try (InputStream is = new FileInputStream(configFile)) {
			oldProperties.load(is);
		}

		// Set up a backup in case writing the new file fails.
		File tempConfigFile = new File(configFile + ".old");
		// The original is moved aside before writing, so a failure part-way through can bring it
		// back unchanged.
		FileUtils.moveFile(configFile, tempConfigFile);
		
		try {
			// Re-write the config file with the new lines but preserving values
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8))) {
				for (String line : newConfigLines) {
					// Only lines starting with "##" and containing "=" are matched against the old
					// file. The key is the trimmed text between "##" and the first "=", so "##
					// port = 80" looks up "port". All other lines, including uncommented
					// properties, are copied as they are, and their old values are not kept.
					if (line.startsWith("##") && line.contains("=")) { // special case, existing key value pair that was commented
																	//  out and should now be looked up in the old properties
						String propertyName = line.substring("##".length(), line.indexOf("=")).trim();
						String oldValue = oldProperties.getProperty(propertyName);

						// If the key was absent from the old file, the line stays commented out.
						if(oldValue != null) {
							// restore old property by uncommenting and taking the value over
							ConfigUpdater.storeProperty(writer, propertyName, oldValue);
						} else {
							writer.write(line);
							writer.newLine();
						}
					} else {
						writer.write(line);
						writer.newLine();
					}
				}
			}
		} catch(Exception ex) {
			// something went wrong, reset config file
			FileUtils.deleteQuietly(configFile);
			// After the restore the backup no longer exists, so the cleanup in finally does
			// nothing. On success, the cleanup removes the backup.
			FileUtils.moveFile(tempConfigFile, configFile);
			throw ex;
		} finally {
			// clean up backup
			FileUtils.deleteQuietly(tempConfigFile);
		}
	}

	/**
	 * Updates configuration file in outputDir.
	 * 
	 * @param zis Input stream with new config file content.
	 * @param ze Entry for config file.
	 * @param outputDir Folder where the config file should be created.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static void updateConfigFile(ZipInputStream zis, ZipEntry ze, String outputDir) throws FileNotFoundException, IOException {
		File configFile = new File(outputDir, ze.getName());
		if(!configFile.exists()) {
			// just create a new config file
			try (OutputStream fos = new FileOutputStream(configFile)) {
				IOUtils.copy(zis, fos);
			}
		} else {
			// This reads only up to the end of the current entry and leaves the stream open, so
			// the caller can go on to the next entry.
			List<String> lines = IOUtils.readLines(zis);
			ConfigUpdater.updateConfigFile(configFile, lines);
		}
	}

	/**
	 * Writes a property to the given writer
	 */
	static void storeProperty(BufferedWriter writer, String name, String value) throws IOException {
		Properties p = new Properties();
		p.put(name, value);

		// Use a string writer to remove the comments from the generated string
		StringWriter sw = new StringWriter();
		// Properties.store escapes the key and value so that they load back the same. It still
		// writes a timestamp comment first, even with null comments.
		p.store(sw, null);

		String propString = sw.toString();

		if(propString.startsWith("#")) {
			// first line will be a comment containing a timestamp, remove it
			String[] split = propString.split(System.lineSeparator(), 2);

			// If there is no line after the comment, nothing is written for this property.
			if(split.length < 2) {
				return;
			}

			propString = split[1];
		}

		writer.write(propString);
	}
}
