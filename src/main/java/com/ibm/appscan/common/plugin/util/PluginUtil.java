package com.ibm.appscan.common.plugin.util;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.plugin.Messages;
import com.ibm.appscan.common.utils.KeyUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.VersionUtil;

import java.io.File;

/**
 * Subclasses decide how warnings and errors are shown. The checks here decide only the returned
 * result.
 */
public abstract class PluginUtil {
	
	/**
	 * This method checks the version of this plugin and the tools version 
	 * on MyAppscan and displays an error message and returns false if this version is too old
	 * or a warning message if it could not be determined
	 * @return false if an out of date tools version is detected on MyAppscan
	 */
	public boolean versionCheck() {
		// Display simple message about version mismatch
		String currentVersion = VersionUtil.getLocalToolsVersion();
		String latestVersion = VersionUtil.getServerToolsVersion();
		// If either version is unknown, the check warns but still lets the run continue.
		if (currentVersion == null || latestVersion == null) {
			displayWarning(Messages.getMessage("version.check.failed")); //$NON-NLS-1$ 
			return true;
		}
				
		if (!VersionUtil.usingLatest()) {
			int result = VersionUtil.compareWithLatest(currentVersion);
			// A result of 3 blocks the run and 2 only warns. Any other value continues silently.
			if(result == 3) {
				//  error, we cannot run
				displayError(Messages.getMessage("version.mismatch.error",VersionUtil.getUtilityDownloadURL())); //$NON-NLS-1$
				return false;
			} else if (result == 2) {
				// warning, we can run
				displayWarning(Messages.getMessage("version.mismatch.warning",VersionUtil.getUtilityDownloadURL())); //$NON-NLS-1$
			}
		}
		
		return true;
	}
	
	/**
	 * This method checks if encryption is enabled and that the public key was downloaded and available
	 * @return true if the public key is available
	 */
	public boolean checkPublicKey() {
		// Make sure we have an up to date public key
		if (!SystemUtil.shouldEncrypt()){
			return true;
		}
		// A failed key update only warns. The result still depends on whether the key file exists.
		if (!KeyUtil.updatePublicKey()){
			displayWarning(Messages.getMessage("publickey.not.updated")); //$NON-NLS-1$
		}
		// The config path is concatenated directly, so getConfig must end with a separator.
		File keyFile = new File(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub"); //$NON-NLS-1$
		if(!keyFile.exists()){
			return false;
		} else {
			return true;
		}
	}
	
	protected abstract void displayWarning(String warning);
	
	protected abstract void displayError(String error);
}
