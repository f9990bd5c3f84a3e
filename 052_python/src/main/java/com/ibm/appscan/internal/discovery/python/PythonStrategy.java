/*
 * Configures a directory file collector for Python: one constructor starts collection from a
 * directory path into a caller-supplied set of scan files, and fixed values report the Python
 * group, category and type.
 */
package com.ibm.appscan.internal.discovery.python;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;
import com.ibm.appscan.discovery.python.IPythonConstants;

import java.io.File;
import java.util.Set;

public class PythonStrategy extends CustomFileCollectorStrategy implements IPythonConstants {
	
	public PythonStrategy() {
	
	}
	
	/**
	 * @param path the directory to collect files from
	 * @param scanfiles
	 */
	public PythonStrategy(String path, Set<IScanFile> scanfiles) {
		super();
		// The path string is wrapped as a File before init receives it along with the caller's
		// set.
		init(new File(path), null, scanfiles);
	}
	
	protected String getExtensionGroup() {
		return "python";
	}

	protected boolean stagingRequired(ScanTargetStrategy strategy) {
		// Staging is requested for every strategy argument, including null.
		return true;
	}

	protected String[] getCategories(IBuildInfo bi) {
		return new String[] { "category.python" }; 	
	}

	public String getLanguageType()  {
		return "Python";
	}

	public String getType() {
		return "Python";
	}	
}
