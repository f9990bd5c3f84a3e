package com.ibm.appscan.discovery.intellij.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Utilities for reading IntelliJ IDEA Project
 * 
 *
 */
public class IntelliJUtil {
	/**
	 * Keys of the properties the IntelliJ reader returns. ModuleStrategy reads OUTPUT_DIR and
	 * WEB_CONTENT, then removes them.
	 */
	public static final String CLASSPATH = "additional_classpath";
	public static final String OUTPUT_DIR = "output_dir";
	public static final String WEB_CONTENT = "web_content";
	public static final String MODULES = "modules";
	public static final String SPLITTER = ";";
	public static final String DOT_IDEA = ".idea";
	public static final String DOT_IPR = ".ipr";
	public static final String PROJECT = "project";
	public static final String MODULE = "module";
	public static final String JDK_PATH = "jdk_path";
	public static final String SRC_ROOT = "src_root";
	
	/**
	 * Checks if IntelliJ project file passed in
	 * @param project the directory to check
	 * @return true if the directory holds a .idea folder or an .ipr file
	 */
	public static final boolean isProject(File project){
		// Only a directory qualifies, so a .ipr file passed in directly returns false.
		if(project.isDirectory() && project.exists()){
			String[] files = project.list(new FilenameFilter() {
			  	@Override
			  	public boolean accept(File dir, String name) {
			  		return name.equals(DOT_IDEA) || name.endsWith(DOT_IPR);
			  	}
			});
			// One matching entry is enough.
			return files.length > 0;
		}
		return false;
	}
}
