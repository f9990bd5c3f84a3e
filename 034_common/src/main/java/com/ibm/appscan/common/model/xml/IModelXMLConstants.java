package com.ibm.appscan.common.model.xml;

/**
 * This file contains various constants used by the IDE and associated common library components.
 * Generally their values are applied to strings representing file paths, file name suffixes, 
 * extensions, and XML element or attribute labels. 
 */

public interface IModelXMLConstants 
{

	/**
	 * The name used for the scan when it is running configuration.
	 */
	final public static String CONFIGURED_SCAN = "ConfiguredScan"; //$NON-NLS-1$

	/**
	 * The name used for the scan when it is in the process of transforming.
	 */
	final public static String TRANSFORMED_SCAN = "TransformedScan"; //$NON-NLS-1$

	/**
	 * The name of scan configuration file stored with a scan.
	 */
	final public static String APPSCAN_CONFIG = "appscan-config"; //$NON-NLS-1$

	/**
	 * The name of the precompiled analysis result file that can be re-used in subsequent scans.
	 */
	final public static String DOT_ARSA = ".arsa"; //$NON-NLS-1$

	/**
	 * The name of the precompiled source file by AppScan Enterprise.
	 */
	final public static String DOT_IRX = ".irx"; //$NON-NLS-1$

	/**
	 * The suffix added to the end of a string representing a target name after it has been transformed and marked as failed. 
	 */
	final public static String DOT_FAILED = ".failed"; //$NON-NLS-1$

	/**
	 * The name of the result file that was exported from AppScan Enterprise and downloaded for use on a target.
	 */
	final public static String DOT_OZASMT = ".ozasmt"; //$NON-NLS-1$

	final public static String DOT_SA_LOGS = ".staticanalyzerlogs"; //$NON-NLS-1$

	/**
	 * The extension given to a scan model XML file
	 */
	final public static String DOT_SCAN = ".scan"; //$NON-NLS-1$

	final public static String DOT_TARGETS = ".targets"; //$NON-NLS-1$

	/**
	 * TargetInfoReader builds each child's info path as working_directory + '/' + this name, for
	 * example "web/.targetinfo".
	 */
	final public static String DOT_TARGET_INFO = ".targetinfo"; //$NON-NLS-1$

	final public static String DOT_CUSTOM_TARGET_INFO = ".customtargetinfo"; //$NON-NLS-1$

	final public static String DOT_RESULT = ".result"; //$NON-NLS-1$

	final public static String DOT_STAGING = ".staging"; //$NON-NLS-1$

	/**
	 * TargetInfoReader treats a file with this name next to the target info file as the
	 * transformed flag. Only its existence is checked, not its contents.
	 */
	final public static String DOT_TRANSFORMED = ".transformed"; //$NON-NLS-1$

	/**
	 * The extension of an XML file
	 */
	final public static String DOT_XML = ".xml"; //$NON-NLS-1$

	final public static String DOT_XSD = ".xsd"; //$NON-NLS-1$
	
	/**
	 * The extension of a zip file.
	 */
	final public static String DOT_ZIP = ".zip"; //$NON-NLS-1$
	
	/**
	 * The extension of a text file containing target statistics.
	 */
	final public static String DOT_STATS = ".stats"; //$NON-NLS-1$
	
	/**
	 * The extension for a log file.
	 */
	final public static String DOT_LOG = ".log"; //$NON-NLS-1$
	
	/**
	 * The extension for an html file.
	 */
	final public static String DOT_HTML = ".html"; //$NON-NLS-1$

	/**
	 * The extension applied to a file containing compression chunks as part of a scan.
	 */
	final public static String DOT_SOURCES = ".sources"; //$NON-NLS-1$

    /**
	 * XML element at the top of a scan XML file.
	 */
	final public static String E_SCAN = "Scan"; //$NON-NLS-1$

	/**
	 * XML element that contains a list of targets.
	 */
	final public static String E_TARGETS = "Targets"; //$NON-NLS-1$

	/**
	 * XML element in a list of target elements.
	 */
	final public static String E_TARGET = "Target"; //$NON-NLS-1$

	/**
	 * XML element containing build info for a scan target.
	 */
	final public static String E_BUILD_INFO = "BuildInfo"; //$NON-NLS-1$

	/**
	 * XML element identifying a scan file.
	 */
	final public static String E_SCAN_FILE = "ScanFile"; //$NON-NLS-1$

	/**
	 * XML element identifying a custom target info object.
	 */
	final public static String E_CUSTOM_TARGET_INFO = "CustomTargetInfo"; //$NON-NLS-1$

	/**
	 * XML element identifying the configuration for a particular target.
	 */
	final public static String E_CONFIGURATION = "Configuration"; //$NON-NLS-1$

	/**
	 * XML element identifying a property/value pair.
	 */
	final public static String E_SETTINGS = "Settings"; //$NON-NLS-1$
	
	/**
	 * XML element identifying a property/value pair.
	 */
	final public static String E_TARGET_SETTINGS = "TargetSettings"; //$NON-NLS-1$

	/**
	 * XML element identifying property/value pairs that are supported by a build type.
	 */
	final public static String E_CUSTOM_BUILD_INFO = "CustomBuildInfo"; //$NON-NLS-1$

	/**
	 * XML element identifying strings that are matched to include files in the scan.
	 */
	final public static String E_INCLUDE = "Include"; //$NON-NLS-1$

	/**
	 * XML element identifying strings that are matched to exclude files from the scan.
	 */
	final public static String E_EXCLUDE = "Exclude"; //$NON-NLS-1$

	/**
	 * Attribute identifying the state of a target.
	 */
	final public static String A_STATE = "state"; //$NON-NLS-1$
	
	/**
	 * Attribute identifying the name of a target.
	 */
	final public static String A_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Attribute identifying the generic type of a target.
	 */
	final public static String A_TYPE = "type"; //$NON-NLS-1$
	
	/**
	 * Attribute identifying the specific type of a target.
	 */
	final public static String A_STRATEGY = "strategy"; //$NON-NLS-1$
	
	/**
	 * Attribute containing an identifier that identifies a language type .
	 */
	final public static String A_LANGUAGE_TYPE = "language_type"; //$NON-NLS-1$

	/**
	 * Attribute containing a path, for example to a file or directory.
	 */
	final public static String A_PATH = "path"; //$NON-NLS-1$
	
	/**
	 * Attribute containing a path, for example to a file or directory after it has been transformed, perhaps into a different format.
	 */
	final public static String A_ANALYSIS_PATH = "analysis_path"; //$NON-NLS-1$
	
	/**
	 * Attribute containing a path to a original resource.
	 */
	final public static String A_SRC_PATH = "src_path"; //$NON-NLS-1$


	/**
	 * Attribute containing a checksum value computed over the contents of a file according to a checksum algorithm.
	 */
	final public static String A_CHECKSUM = "checksum"; //$NON-NLS-1$
	
	/**
	 * Attribute containing a path to a scan target file that originated from this source root.
	 */
	final public static String A_SRC_ROOT = "src_root"; //$NON-NLS-1$
	
	/**
	 * Attribute containing the name of a scan target subdirectory.
	 */
	final public static String A_DIR = "dir"; //$NON-NLS-1$
	
	/**
	 * Attribute containing the scan target working directory.
	 */
	final public static String A_WORKING_DIR = "working_directory"; //$NON-NLS-1$
	
	/**
	 * Attribute containing the value of the JSP Compiler property.
	 */
	final public static String A_JSP_COMPILER = "jsp_compiler"; //$NON-NLS-1$	
	
	/**
	 * Attribute containing a Java Class-Path pattern.
	 */
	final public static String A_CLASSPATH = "classpath"; //$NON-NLS-1$	

	/**
	 * Attribute containing a Java Class-Path pattern.
	 */
	final public static String A_ADDITIONAL_CLASSPATH = "additional_classpath"; //$NON-NLS-1$
	
	/**
	 * Attribute that indicates if a BuildInfo instance should limit its output to the Outputs.
	 */
	final public static String A_OUTPUTS_ONLY = "outputs-only"; //$NON-NLS-1$
	
	/**
	 * A suffix applied to a scan target name that indicates it is incomplete.
	 */
	final public static String UND_FAILED = "_failed"; //$NON-NLS-1$
	
	final public static String WS = "ws"; //$NON-NLS-1$
	final public static String CATEGORY_WS = "category.ws"; //$NON-NLS-1$
	final public static String WS_SUFFIX = "#WS"; //$NON-NLS-1$
		
	/**
	 * The IRS file extension
	 */
	final public static String IRS_FILE = ".irs";

}
