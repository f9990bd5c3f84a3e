/*
 * Holds a detected WebSphere install directory and version, and turns them into
 * WebSphereJSPCompiler instances. init reads the install path and version from the given
 * properties and requires the path to exist. It then picks a bundled classpath listing for 7.0,
 * 8.0 or 8.5. Each line of that listing is a path relative to the install and becomes a classpath
 * entry for the compiler.
 */
package com.ibm.appscan.internal.discovery.was.compilers;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.build.BuilderDefinition;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.discovery.was.IVersionConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSPCompiler definition. The builder type or type of server (Tomcat, WebLogic, WebSphere, ...) along with values
 * required to invoke the compiler. Null can be returned if the compiler files isn't found, can't be executed etc.
 * 
 *
 */
public class WebSphereJSPCompilerDefinition extends BuilderDefinition {
	private File m_websphere;
	private String m_version;
	private String[] m_classpathEntries;

	/**
	 * Returns false if the resource is absent or a read fails, and sets m_classpathEntries only
	 * after the whole listing has been read.
	 */
	private boolean initClasspathEntries(String classpathFile) {
		InputStream stream = getClass().getClassLoader().getResourceAsStream(classpathFile);
		
		if (stream == null) {
			return false;
		}
		
		List<String> entries = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		
		try {
			String suffix;
			
			while ((suffix = reader.readLine()) != null) {
				// Each line is resolved against the install path, e.g. "lib/x.jar" under /opt/WAS
				// yields an entry under /opt/WAS/lib.
				entries.add(PathUtil.getSanitizedFile(m_websphere.getPath(), suffix).getPath());
			}
		} catch (IOException e) {
			CommonCore.getLogManager().log(new Message(Message.WARNING, e.getMessage()));
			return false;
		} finally {
			IOUtil.close(reader);
		}
		m_classpathEntries = entries.toArray(new String[entries.size()]);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.build.BuilderDefinition#init(java.util.Map)
	 */
	@Override
	protected boolean init(Map<String, String> properties) {
		m_version = properties.get(VERSION);
		
		String was = properties.get("path"); //$NON-NLS-1$
		
		// The assignment in the condition sets m_websphere before the existence check, so it is
		// set even when init returns false.
		if (was != null && (m_websphere = new File(was)).exists()) {
			if (IVersionConstants.WAS_70.equals(m_version)) {
				return initClasspathEntries("resources/was70.classpath"); //$NON-NLS-1$
			} else if (IVersionConstants.WAS_80.equals(m_version)) {
				return initClasspathEntries("resources/was80.classpath"); //$NON-NLS-1$
			} else if (IVersionConstants.WAS_85.equals(m_version)) {
				return initClasspathEntries("resources/was85.classpath"); //$NON-NLS-1$
			}
		}
		// Reached when the path is missing or doesn't exist, or the version matches none of the
		// supported constants.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.build.IBuilder#getVersion()
	 */
	@Override
	public String getVersion() {
		return m_version;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.build.IBuilder#newBuilder()
	 */
	@Override
	public Object newBuilder() {
		// Passes whatever init left in the fields, so a definition whose init failed gives a
		// compiler with a null classpath.
		return new WebSphereJSPCompiler(m_websphere, m_classpathEntries);
	}
}
