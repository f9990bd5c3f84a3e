package com.ibm.appscan.internal.discovery.was;

import java.io.File;

/**
 * Utility functions for profiles
 * 
 *
 */
public class ProfileUtil {
	private static final String PROFILE_MARKER = "properties/portdef.props";  //$NON-NLS-1$
	
	/**
	 * Is this a profile or not
	 * @param profileHome
	 * @return
	 */
	static boolean isProfile(File profileHome) {
		// Only a regular file at this path marks a profile; a directory with the same name does
		// not count.
		File marker = new File(profileHome, PROFILE_MARKER);
		return marker.isFile();
	}
	
	/**
	 * Given a profile, find the server
	 * @param profileHome
	 * @return
	 */
	static File getServerHome(File profileHome) {
		// Assumes the layout server/profiles/profile; returns null when the profile is too close
		// to the file system root.
		File profiles = profileHome.getParentFile();
		return profiles == null ? null : profiles.getParentFile();
	}
}
