/*
 * Collects Python source files during a directory crawl and turns them into one scan target. The
 * crawler calls process for each file. Matching files are added to a set that keeps insertion
 * order. createScanTarget must run after all process calls, because it builds a PythonStrategy
 * from the set gathered so far, rooted at the crawl root.
 */
package com.ibm.appscan.internal.discovery.python;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.dir.ICustomCollector;
import com.ibm.appscan.discovery.python.IPythonConstants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class PythonCollector implements ICustomCollector, IPythonConstants {
	
	private File m_crawlRoot;

	/**
	 * LinkedHashSet keeps files in the order they were found.
	 */
	private Set<IScanFile> m_scanfiles = new LinkedHashSet<IScanFile>();

	public PythonCollector(File crawlRoot) {
	    m_crawlRoot = crawlRoot;
	}

	public void process(File file, String ext, IProgress progressBar) {
		// This holds the whole lowercased file name, so "Main.PY" and "tool.pyt" both match.
		String lowerExt = file.getName().toLowerCase();	
		if (lowerExt.endsWith(PYTHON_EXTENSION)
				|| lowerExt.endsWith(PYTHON_TOOLBOX_EXTENSION)
				|| lowerExt.endsWith(PYTHON_WINDOWED_MODE_EXTENSION)) {
			IScanFile scanFile = ScanModelFactory.newScanFile(file);
			m_scanfiles.add(scanFile);
		}// If
	}

	public Set<IScanFile> getScanFiles() {
		return m_scanfiles;
	}

	public boolean createScanTarget(IScanTargetProxy scanTargetProxy, ScanTargetStrategy parentStrategy) {
	    //no scanfiles => return false
        if (m_scanfiles.isEmpty())
            return false;

        // The collector's own set is handed over, not a snapshot, so later process calls would
        // change what it holds.
        PythonStrategy strategy = new PythonStrategy(m_crawlRoot.getAbsolutePath(), m_scanfiles);

        //add target
        boolean returnValue = scanTargetProxy.newScanTarget(strategy);

        // The result is whatever the proxy reports for the new target.
        return returnValue;
	}

	public String getType() {
		return PYTHON_COLLECTOR;
	}
}
