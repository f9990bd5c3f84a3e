/*
 * Reads the name and version fields from a package.json file, with all the work done in the
 * constructor. The fields stay null if the path does not exist or the file is not named exactly
 * package.json; in that case an error is logged instead.
 */
package com.ibm.appscan.internal.discovery.nodejs.npm;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.discovery.nodejs.INodeJSConstants;
import com.ibm.appscan.discovery.nodejs.Messages;

import java.io.File;
import java.io.FileReader;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONObject;

public class PackageJsonReader implements INodeJSConstants {

	private File m_packageJson = null;
	private String m_projectName = null;
	private String m_version = null;
	private boolean m_isValid = false;
	
	public PackageJsonReader(String packageJson) throws Exception
	{
			m_packageJson = new File(packageJson);
			// Case-sensitive name check: Package.json is rejected.
			if (m_packageJson.exists() && m_packageJson.getName().equals(PACKAGE_JSON)) {
				FileReader reader = new FileReader(m_packageJson);
				try {
					JSONObject json = (JSONObject)JSON.parse(reader);
					m_projectName = json.getString("name"); //$NON-NLS-1$
					m_version = json.getString("version"); //$NON-NLS-1$
					// Set only once both reads have returned without throwing.
					m_isValid = true;
				} finally {
					// Closes the reader even when parsing or the cast fails; the exception still
					// reaches the caller.
					reader.close();
				}
			}
			else {
				CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("node.package.invalid"))); //$NON-NLS-1$
			}

		
	}
	
	public String getProjectName(){
		return m_projectName;
	}
	
	public boolean isValid(){
		return m_isValid;
	}

	public String getVersion() {
		return m_version;
	}
}
