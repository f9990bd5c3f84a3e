/*
 * Base scan target that holds the target file and a String-to-String copy of the build properties
 * taken when it is constructed.
 */
package com.ibm.appscan.eclipse.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.DefaultTarget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class EclipseTarget extends DefaultTarget {

	private File m_file;
	private Map<String, String> m_buildInfos;
	
	public EclipseTarget(File targetFile, Properties buildInfos) {
		m_file = targetFile;
    	// Because of the copy, later changes to the Properties don't reach the target. A null
    	// argument leaves the map empty, and a non-String key or value throws ClassCastException.
    	HashMap<String, String> m = new HashMap<String, String>();
    	if (buildInfos != null) {
    		for(Object key : buildInfos.keySet()) {
    			m.put((String)key, (String)buildInfos.get(key));
    		}
    	}
    	m_buildInfos = m;
	}
	
	@Override
	public File getTargetFile() {
		return m_file;
	}
	
	@Override
	public Map<String, String> getProperties() {
		return m_buildInfos;
	}

}
