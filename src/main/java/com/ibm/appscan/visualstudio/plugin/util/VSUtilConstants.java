/*
 * Holds shared string constants: property keys, file name extensions, namespace prefixes, a
 * separator and wildcard, command names and command-line option flags.
 */
package com.ibm.appscan.visualstudio.plugin.util;

public class VSUtilConstants {

	public static final String		OUTPUT_PROP				= "output";
	public static final String		PROJECT_FILE_PROP		= "project_file";
	public static final String      DEPS_JSON_EXT			= ".deps.json";
	public static final String      EXE_EXT					= ".exe";
	public static final String      DLL_EXT					= ".dll";
	/**
	 * Both namespace prefixes end with a dot, so a prefix test on "System." matches "System.Xml"
	 * but not a name such as "SystemTools".
	 */
	public static final String		SYSTEM_NAMESPACE		= "System.";
	public static final String		MICROSOFT_NAMESPACE		= "Microsoft.";
	public static final String		REFERENCES_PROP			= "references";
	public static final String		SPLITTER				= ";";
	public static final String		PATTERN_MATCH			= "*";
	public static final String 		VS_VERSION_PROP			= "vs_version";
	public static final String		SOURCES_PROP			= "sources";
	/**
	 * This suffix itself ends with DLL_EXT, so any name carrying it also passes a plain ".dll"
	 * suffix test; checking this one first keeps the two cases apart.
	 */
	public static final String		PRECOMPILED_VIEWS_EXT	= ".PrecompiledViews.dll";

	
	//Common
	public static final String PREPARE					= "prepare";
	public static final String ANALYZE					= "analyze";
	public static final String REPORT					= "report";
	public static final String LOGIN					= "login";
	
	//Arguments
	public static final String PERSIST_OPT				= "--persist";
	public static final String USER_OPT 				= "-u";
	public static final String PASSWORD_OPT				= "-p";
	public static final String LOGINTYPE_OPT 			= "-t";
	
	//Properties
	public static final String TARGET_PROP				= "target";
	
	//CheckJAVA
	public final static String CHECK_JAVA = "checkjava";
	public final static String SECURITY_ATTRS_DLL = "SecurityAttributes.dll";
}
