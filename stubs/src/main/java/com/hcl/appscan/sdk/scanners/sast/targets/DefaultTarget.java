// Stand-in for the base target of the scanning SDK that the IDE plug-ins (041, 050) and the Visual
// Studio helper (064) extend: the target file and properties come from the subclass, the inclusion
// and exclusion patterns (file names or '*' patterns) are kept here for the callers to fill.
package com.hcl.appscan.sdk.scanners.sast.targets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A static-analysis target with inclusion and exclusion patterns.
 */
public abstract class DefaultTarget implements ISASTTarget {

	private Collection<String> m_inclusions = new ArrayList<String>();
	private Collection<String> m_exclusions = new ArrayList<String>();

	@Override
	public abstract File getTargetFile();

	@Override
	public abstract Map<String, String> getProperties();

	/**
	 * @return the patterns of the files to scan; empty for every file. Callers add to it.
	 */
	public Collection<String> getInclusionPatterns() {
		return m_inclusions;
	}

	/**
	 * @return the patterns of the files to leave out. Callers add to it.
	 */
	public Collection<String> getExclusionPatterns() {
		return m_exclusions;
	}
}
