/*
 * Gathers PHP-family source files as a crawler passes them in, one file per call, and keeps each
 * match as a scan file in the order it arrived.
 */
package com.ibm.appscan.internal.discovery.php;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.php.IPHPConstants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class PHPCollector implements ICollector, IPHPConstants {
	
	private Set<IScanFile> m_scanfiles = new LinkedHashSet<IScanFile>();
	
	public void process(File file, String proxyRootPath, IProgress callback) {
		String name = file.getName().toLowerCase();
		// The name is lowercased first, so matching ignores case: "Index.PHP5" becomes
		// "index.php5" and is kept, while "index.phpx" matches no suffix and is skipped.
		if (name.endsWith(PHP_EXTENSION) || name.endsWith(PHP3_EXTENSION) || name.endsWith(PHP4_EXTENSION) ||
				name.endsWith(PHP5_EXTENSION) || name.endsWith(PHP6_EXTENSION) || name.endsWith(PHP7_EXTENSION) ||
				name.endsWith(PHTM_EXTENSION) || name.endsWith(PHPS_EXTENSION) || name.endsWith(INC_EXTENSION)) {
			m_scanfiles.add(ScanModelFactory.newScanFile(file));
		}
	}

	public Set<IScanFile> getScanFiles() {
		return m_scanfiles;
	}

}
