/*
 * Recognizes WebSphere install directories and produces compiler definitions for them. canHandle
 * reads the install's product file through ServerInfo, and a supported version yields a map
 * holding the install path and version. These are the same keys that
 * WebSphereJSPCompilerDefinition.init reads. create returns an empty definition.
 */
package com.ibm.appscan.internal.discovery.was.compilers;

import com.ibm.appscan.common.build.BuilderDefinition;
import com.ibm.appscan.common.build.BuilderType;
import com.ibm.appscan.discovery.was.Messages;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * Factory to create WebSphere JSP compiler definitions
 * 
 *
 */
public class WebSphereJSPCompilerType extends BuilderType<WebSphereJSPCompilerDefinition> {

	/**
	 * Default constructor for reflection by plugins.
	 */
	public WebSphereJSPCompilerType() {
		super(Messages.getMessage("builder.type.was"), WebSphereJSPCompilerDefinition.class); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.build.BuilderType#canHandle(java.lang.String)
	 */
	@Override
	protected Map<String, String> canHandle(String value) {
		// A null result covers a missing product file, unreadable XML and an unsupported version
		// alike.
		ServerInfo server = ServerInfo.readServerInfo(new File(value));
		
		if (server != null) {
			// Hashtable rejects null values. getVersion is non-null here because readServerInfo
			// returns null whenever no version was matched.
			Map<String, String> properties = new Hashtable<String, String>();
			
			properties.put("path", value); //$NON-NLS-1$
			properties.put(BuilderDefinition.VERSION, server.getVersion());
			return properties;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.build.BuilderType#create()
	 */
	@Override
	public WebSphereJSPCompilerDefinition create() {
		return new WebSphereJSPCompilerDefinition();
	}
}
