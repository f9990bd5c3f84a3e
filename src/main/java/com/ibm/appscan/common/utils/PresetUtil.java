package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;

import java.io.File;
import java.io.IOException;

/**
 *	Utility class for managing Type/Preset for a given Scan File
 *	Used for generating *.presethint file 
 */
public class PresetUtil {
	
	private static final String PRESET_HINT = "preset_hint"; //$NON-NLS-1$
	private static final String PRESET_HINT_EXT = ".presethint"; //$NON-NLS-1$
	private static final String PRESET_SURFACE = "surface"; //$NON-NLS-1$
	private static final String PRESET_MINIMAL = "minimal"; //$NON-NLS-1$
	
	/**
	 * Based on the preset_hint setting, generates a *.presethint file in the given directory
	 * @param directory the directory is scan home directory
	 * @throws IOException
	 */
	public static void checkPresetHint(File directory) throws IOException {
		String presetHint = CommonCore.getConfiguration().getSettingValue(PRESET_HINT);
		// Only these two values create a file. Any other or missing setting writes nothing.
		if(PRESET_SURFACE.equals(presetHint) || PRESET_MINIMAL.equals(presetHint)){
			// The hint is carried only by the file name; the file stays empty. createNewFile
			// leaves an existing file untouched.
			File presetHintFile = new File(directory, presetHint+PRESET_HINT_EXT);
			presetHintFile.createNewFile();
		}
	}

	/**
	 * Check the directory for *.presethint file and returns the preset value for it
	 * @param directory the directory where the *.presethint file is available
	 * @return preset or null if no *.presethint file is available
	 */
	public static String getPresetHint(File directory){
		// surface is checked first, so if both files exist the result is surface.
		File presetHintFile = new File(directory, PRESET_SURFACE+PRESET_HINT_EXT);
		if(presetHintFile.isFile()){
			return PRESET_SURFACE;
		}
		presetHintFile = new File(directory, PRESET_MINIMAL+PRESET_HINT_EXT);
		if(presetHintFile.isFile()){
			return PRESET_MINIMAL;
		}
		return null;
	}
}
