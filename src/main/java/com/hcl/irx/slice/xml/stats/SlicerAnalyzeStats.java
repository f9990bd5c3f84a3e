/*
 * Adds one step to PrepareStatsWriter's stats processing, so the stats files under the output base
 * path are processed as well.
 */
package com.hcl.irx.slice.xml.stats;

import com.ibm.appscan.common.logging.stats.PrepareStatsWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

public class SlicerAnalyzeStats extends PrepareStatsWriter {
	
	public SlicerAnalyzeStats(File output_dir, File slice_dir)
    {
        super(output_dir, slice_dir);
    }

	@Override
	protected void processStatsDirectories() throws FileNotFoundException, ParserConfigurationException, IOException {
		// The inherited directories go first, and the base path files follow.
		super.processStatsDirectories();
		
		processStatsFiles(getBasePathForOutput());
	}
}
