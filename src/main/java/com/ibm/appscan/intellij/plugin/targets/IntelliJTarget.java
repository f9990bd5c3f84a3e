package com.ibm.appscan.intellij.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.DefaultTarget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides the information and access to the objects that are needed by IDE projects
 * in order to run a scan from the IDE.
 * 
 *
 */
public class IntelliJTarget extends DefaultTarget {
	
	private File m_file;
	private Map<String, String> m_buildInfos;
	
	/**
	 * The Constructor.
	 * 
	 * @param targetFile
	 * @param buildInfos the map of build infos
	 */
	public IntelliJTarget(File targetFile, Properties buildInfos) {
		m_file = targetFile;
		// Copies every entry into a String map. A null buildInfos yields an empty map, and a
		// non-String key or value throws ClassCastException.
		Map<String, String> map = new HashMap<String, String>();
		if (buildInfos != null) {
			for (Object key : buildInfos.keySet()) {
				map.put((String) key, (String) buildInfos.get(key));
			}
		}
		m_buildInfos = map;
	}
	
	@Override
	public File getTargetFile() {
		return m_file;
	}
	
	@Override
	public Map<String, String> getProperties() {
		// Returns the stored map itself, so callers that change it change this target.
		return m_buildInfos;
	}
}
