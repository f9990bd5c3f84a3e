/*
 * Reuses PrepareStatsWriter's gathering but walks the whole work folder tree, depth first, reading
 * every statistics file it meets, including those in the work folder itself, and writes under its
 * own file name.
 */
package com.ibm.appscan.common.logging.stats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Gathers the metrics of all statistics files anywhere under a scan's work folder into
 * merged.stats.xml in that folder.
 */
public class MergedStatsWriter extends PrepareStatsWriter {

	private static final String FILE_NAME = "merged.stats.xml"; //$NON-NLS-1$

	/**
	 * @param workLocation the scan's work folder
	 */
	public MergedStatsWriter(File workLocation) {
		// The work folder is both the output folder and the stats folder; processTree starts from
		// the output folder.
		super(workLocation, workLocation);
	}

	@Override
	protected void processStatsDirectories() throws FileNotFoundException, ParserConfigurationException, IOException {
		processTree(getBasePathForOutput());
	}

	private void processTree(File dir) throws IOException {
		processStatsFiles(dir);
		// A null listing, for an unreadable folder, ends that branch instead of failing the walk.
		File[] dirs = dir.listFiles(File::isDirectory);
		if (dirs == null)
			return;
		for (File child : dirs)
			processTree(child);
	}

	@Override
	protected String getFileName() {
		return FILE_NAME;
	}
}
