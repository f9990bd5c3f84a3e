/*
 * Collects the string constants shared by code that implements or reads this interface: file-name
 * suffixes that begin with a dot, XML element names prefixed E_, XML attribute names prefixed A_,
 * and a few category strings and marker suffixes. Every field of an interface is implicitly
 * public, static and final, so the explicit modifiers add nothing. Each initializer is a
 * compile-time constant that javac copies into the classes that read it, so a changed value
 * reaches those classes only once they are recompiled.
 */
package com.ibm.appscan.common.model.xml;

/**
 * It has no methods, so a class can implement it just to use these names unqualified. Any field
 * added here must be initialized where it is declared, because interface fields cannot be assigned
 * later.
 */
public interface IModelXMLConstants {

    static final public String CONFIGURED_SCAN = "ConfiguredScan";
    static final public String TRANSFORMED_SCAN = "TransformedScan";
    static final public String APPSCAN_CONFIG = "appscan-config";

    /**
     * Each DOT_ value already includes its leading dot, so it can be appended to a base name or
     * passed to endsWith as it is. Adding another dot in front would produce two dots.
     */
    static final public String DOT_ARSA = ".arsa";
    static final public String DOT_IRX = ".irx";
    static final public String DOT_FAILED = ".failed";
    static final public String DOT_OZASMT = ".ozasmt";
    static final public String DOT_SA_LOGS = ".staticanalyzerlogs";
    static final public String DOT_SCAN = ".scan";
    static final public String DOT_TARGETS = ".targets";
    static final public String DOT_TARGET_INFO = ".targetinfo";
    static final public String DOT_CUSTOM_TARGET_INFO = ".customtargetinfo";
    static final public String DOT_RESULT = ".result";
    static final public String DOT_STAGING = ".appscanstaging";
    static final public String DOT_TRANSFORMED = ".transformed";
    static final public String DOT_XML = ".xml";
    static final public String DOT_XSD = ".xsd";
    static final public String DOT_ZIP = ".zip";
    static final public String DOT_STATS = ".stats";
    static final public String DOT_LOG = ".log";
    static final public String DOT_HTML = ".html";    
    static final public String DOT_SOURCES = ".sources";    
    /**
     * The value keeps its mixed case, and string comparison is case-sensitive, so a lower-cased
     * name such as ".aiscanning" would not match it.
     */
    static final public String DOT_AI = ".aiScanning";    
    
    /**
     * Element names use upper camel case. What gets used is the value, not the Java name, so
     * E_IRS_FILES is "IRFiles", with no S after IR.
     */
    static final public String E_SCAN = "Scan";
    static final public String E_TARGETS = "Targets";
    static final public String E_TARGET = "Target";
    static final public String E_BUILD_INFO = "BuildInfo";
    static final public String E_SCAN_FILE = "ScanFile";
    static final public String E_CUSTOM_TARGET_INFO = "CustomTargetInfo";
    static final public String E_CONFIGURATION = "Configuration";
    static final public String E_SETTINGS = "Settings";
    static final public String E_TARGET_SETTINGS = "TargetSettings";
    static final public String E_CUSTOM_BUILD_INFO = "CustomBuildInfo";
    static final public String E_INCLUDE = "Include";
    static final public String E_EXCLUDE = "Exclude";
    static final public String E_IRS_FILES = "IRFiles";
    static final public String E_IRS_FILE = "IRFile";

    /**
     * Attribute values mix several spellings: snake case such as "language_type", a hyphen in
     * "outputs-only", camel case such as "thirdParty", and upper camel in "NewDotNetEngine". Each
     * value must be copied exactly. A_VERSION and A_SIZE carry a file_ prefix in their values that
     * their Java names lack.
     */
    static final public String A_STATE = "state";
    static final public String A_NAME = "name";
    static final public String A_TYPE = "type";
    static final public String A_STRATEGY = "strategy";
    static final public String A_LANGUAGE_TYPE = "language_type";
    static final public String A_PATH = "path";
    static final public String A_ANALYSIS_PATH = "analysis_path";
    static final public String A_SRC_PATH = "src_path";
    static final public String A_CHECKSUM = "checksum";
    static final public String A_VERSION = "file_version";
    static final public String A_SIZE = "file_size";
    static final public String A_SRC_ROOT = "src_root";
    static final public String A_DIR = "dir";
    static final public String A_WORKING_DIR = "working_directory";
    static final public String A_JSP_COMPILER = "jsp_compiler";
    static final public String A_COMPILER_VERSION = "compiler_version";
    static final public String A_CLASSPATH = "classpath";
    static final public String A_ADDITIONAL_CLASSPATH = "additional_classpath";
    static final public String A_OUTPUTS_ONLY = "outputs-only";
    static final public String A_THIRD_PARTY = "thirdParty";
    static final public String A_OPEN_SOURCE_ONLY = "openSourceOnly";
    static final public String A_SOURCE_CODE_ONLY = "sourceCodeOnly";
    static final public String A_STATIC_ANALYSIS_ONLY = "staticAnalysisOnly";
    static final public String A_DISABLE_SECRETS = "disableSecrets";
    static final public String A_NO_SECRETS = "noSecrets";
    static final public String A_ENABLE_SECRETS = "enableSecrets";
    static final public String A_SECRETS_ONLY = "secretsOnly";
    static final public String A_NO_CONFIG_FILES = "noConfigFiles";
    static final public String A_FORMAT_TYPE = "format_type";
    static final public String A_IPVA_FILE = "ipva_file";
    static final public String A_METRICS_FILE = "metrics_file";
    static final public String A_PACKAGE_INCLUDES = "package_includes";
    static final public String A_PACKAGE_EXCLUDES = "package_excludes";
    static final public String A_CLASS_INCLUDES = "class_includes";
    static final public String A_CLASS_EXCLUDES = "class_excludes";
    static final public String A_METHOD_INCLUDES = "method_includes";
    static final public String A_METHOD_EXCLUDES = "method_excludes";
    static final public String A_MINOR_CACHE_HOME = "irx_minor_cache_home";
    static final public String A_NEW_DOTNET_FE = "NewDotNetEngine";
    static final public String A_DISABLE_GIT_DISCOVERY = "disableGitDiscovery";
    static final public String A_INCLUDE_SOURCE = "includeSourceCode";
    static final public String A_INCLUDE_AI_ASSETS = "includeAIAssets";
    static final public String A_ENABLE_HYBRID = "enableHybrid";
    static final public String A_INCLUDE_AI = "includeAI";
    static final public String A_CRYPTO = "enableCrypto";
    static final public String A_CRYPTO_ONLY = "cryptoOnly";

    /**
     * This is the underscore form of the failure marker, distinct from the dotted DOT_FAILED.
     */
    static final public String UND_FAILED = "_failed";

    static final public String THIRDPARTYLIB = "thirdpartylib";
    /**
     * It is built by concatenation but is still a compile-time constant, so it evaluates to
     * "category.thirdpartylib" and is inlined just like the literals.
     */
    static final public String CATEGORY_THIRDPARTYLIB = "category." + THIRDPARTYLIB;
    static final public String THIRDPARTYLIB_SUFFIX = "#THIRDPARTYLIB";

    static final public String WS = "ws";
    /**
     * It is written out in full rather than as "category." + WS, so a change to WS does not carry
     * over to this value.
     */
    static final public String CATEGORY_WS = "category.ws";
    static final public String WS_SUFFIX = "#WS";

    /**
     * Despite the _FILE ending, IRS_FILE and IPVA_FILE are suffixes that begin with a dot.
     * IPVA_FILE spans two dots, so any name ending in it also ends in DOT_XML.
     */
    static final public String IRS_FILE = ".irs";
    static final public String IPVA_FILE = ".ipva.xml";    
    static final public String BYTECODE = "bytecode";
    /**
     * SCAN_OZSCAN and IMPORT_JSON are whole file names, not suffixes.
     */
    static final public String SCAN_OZSCAN = "scan.ozscan";  
    static final public String IMPORT_JSON = "sast_import.json";
    
    /**
     * Like the DOT_ values, these _EXT suffixes begin with a dot. BIG_DATAFLOW_EXT and HYBRID_EXT
     * keep mixed case, which matters in case-sensitive comparisons.
     */
    static final public String SECRETS_EXT = ".secrets";
    static final public String NOSECRETS_EXT = ".nosecrets";
    static final public String SECRETS_ONLY_EXT = ".secretsonly";    
    static final public String SCM_SETTINGS_EXT = ".scmsettings";
    static final public String BIG_DATAFLOW_EXT = ".bigDataFlow";
    static final public String HYBRID_EXT = ".enableHybrid";
}
