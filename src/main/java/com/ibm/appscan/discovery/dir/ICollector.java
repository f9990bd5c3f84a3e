package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;

import java.io.File;
import java.util.Set;

/**
 * Takes part in the crawl of a target's files and keeps the ones of its kind.
 */
public interface ICollector {

	/**
	 * Looks at one file of the crawl.
	 * 
	 * @param file the file.
	 * @param relativePath the path of the file relative to the crawl root, with '/' separators.
	 * @param progress the progress to report on.
	 */
	void process(File file, String relativePath, IProgress progress);

	/**
	 * @return the scan files kept so far.
	 */
	Set<IScanFile> getScanFiles();
}
