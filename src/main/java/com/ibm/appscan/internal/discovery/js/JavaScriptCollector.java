/*
 * Marks client-side JavaScript for discovery; the only thing it adds to BaseCollector is the
 * "javascript" extension group name, with null include and exclude patterns, so all collecting
 * logic is inherited.
 */
package com.ibm.appscan.internal.discovery.js;

import com.ibm.appscan.discovery.dir.BaseCollector;

/**
 * Collects the files of client-side JavaScript: those whose extension is in the "javascript" group
 * of the file extensions file.
 */
public class JavaScriptCollector extends BaseCollector {

	/**
	 * The name of the extension group of the collected files.
	 */
	public static final String JAVASCRIPT_EXTGROUP = "javascript"; //$NON-NLS-1$

	/**
	 * Creates a collector without include or exclude patterns.
	 */
	public JavaScriptCollector() {
		super(null, null);
	}

	@Override
	protected String getFileExtensionSetName() {
		return JAVASCRIPT_EXTGROUP;
	}
}
