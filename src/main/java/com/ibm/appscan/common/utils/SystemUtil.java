package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.Scanner;

/**
 * Utilities to determine information about the environment in which AppScan is running.
 *
 */
public class SystemUtil {

	//System properties
	public static final String PROP_DEV_DEBUG = "devDebug";
	public static final String PROP_DEBUG = "DEBUG";
	public static final String PROP_DELETE_IRX = "DELETE_IRX";
	public static final String PROP_DISPLAY_ASMNT = "DISPLAY_ASMNT";
	public static final String PROP_IPVA_FORMAT = "IPVA_FORMAT";
	public static final String PROP_JDK = "alternateJDK";
	public static final String PROP_NOCLEANING = "noCleaning";
	public static final String PROP_NOENCRYPT = "NO_ENCRYPT";
	public static final String PROP_DISABLE_SECRETS = "DISABLE_SECRETS";
	public static final String PROP_ENABLE_SECRETS = "ENABLE_SECRETS";
	public static final String PROP_SECRETS_ONLY = "SECRETS_ONLY";
	public static final String PROP_NO_CONFIG_FILES = "NO_CONFIG_FILES";
	public static final String PROP_DISABLE_GIT_DISCOVERY = "DISABLE_GIT_DISCOVERY";
	public static final String PROP_SHOW_PROGRESS = "show-progress";
	public static final String PROP_THIRDPARTY = "thirdParty";
	public static final String PROP_DRYRUN = "dryRun";
	public static final String PROP_INTERNAL_SERVER = "INTERNAL_SERVER";
	public static final String PROP_BLUEMIX_SERVER = "BLUEMIX_SERVER";
	public static final String PROP_SCAN_HOME = "scanHomeDirectory";
	public static final String PROP_SCAN_SPEED = "scan_speed";
	public static final String APPSCAN_OPTS = "APPSCAN_OPTS";
	public static final String PROP_NODEJS = "NODEJS";
	public static final String PROP_WHATSNEW = "WHATSNEW";
	public static final String USE_STAGER = "USE_STAGER";
	public static final String USE_SLICER = "USE_SLICER";
	public static final String DISABLE_CACHE = "DISABLE_CACHE";
	public static final String APPSCAN_IRGEN_CLIENT = "APPSCAN_IRGEN_CLIENT";
	public static final String APPSCAN_CLIENT_VERSION = "APPSCAN_CLIENT_VERSION";
	public static final String IRGEN_CLIENT_PLUGIN_VERSION = "IRGEN_CLIENT_PLUGIN_VERSION";
	public static final String PROP_OPEN_SOURCE_ENGINE = "openSourceEngine";


	public static final String PROP_SEND_TO_SCA = "sendToSCA";
	public static final String PROP_SCA_API_IP = "SCA_api_ip";
	public static final String PROP_SCA_WS_API_IP = "SCA_ws_api_ip";
	public static final String PROP_SCA_SUBSCRIPTION_KEY = "SCA_subscription_key";
	public static final String PROP_SCA_MANIFEST_BASED_SCAN = "SCA_MANIFEST_BASED_SCAN";

	public static final String PROP_WS_DUMP_JSON_TO_FILE = "ws_dump_json_to_file";
	public static final String PROP_WS_JSON_FILE_LOCATION = "ws_json_file_location";
	public static final String PROP_ACCEPTSSL = "acceptssl";

	public static final String PROP_APPSCAN_AGENT_JOBID = "APPSCAN_AGENT_JOBID";

	public static final String PROP_SAST_AGENT = "SASTAGENT";

	//Used to determine logging levels if server property is not set.
	public static final String UNKNOWN_PROPERTY = "unknown";

	/**
	 * Used to control use of the new .NET engine.
	 */
	public static final String PROP_USE_NEW_FRONTEND = "NewDotNetEngine";

	/**
	 * Used to indicate if IRX file for Source Code Analyzer should be packaged in scan file
	 */
	public static final String PROP_INCLUDE_SOURCE = "includeSourceCode";

	/**
	 * Used to indicate if AI assets should be included
	 */
	public static final String PROP_INCLUDE_AI_ASSETS = "includeAIAssets";
	public static final String PROP_ENABLE_HYBRID = "enableHybrid";

	/**
	 * Used to indicate if AI Security should be enabled for hybrid scan
	 */
	public static final String PROP_INCLUDE_AI = "includeAI";

	/**
	 * Used to indicate if Crypto should be triggered
	 */
	public static final String PROP_ENABLE_CRYPTO = "enableCrypto";

	/**
	 * Used to indicate if only Crypto should be triggered
	 */
	public static final String PROP_CRYPTO_ONLY = "cryptoOnly";

	/**
	 * Used to determine if business logic scan will be performed
	 */
	public static final String PROP_ENABLE_BUSINESS_LOGIC = "aisast";

	/**
	 * Used to indicate if cloud engine should be used for Source Code Analyzer
	 */
	public static final String PROP_CLOUD_ENGINE = "cloudEngine";

	/**
	 * Used to indicate if cloud engine URL
	 */
	public static final String PROP_CLOUD_ENGINE_URL = "cloudEngineUrl";

	/**
	 * Used to indicate supported languages for cloud engine
	 */
	public static final String PROP_CLOUD_ENGINE_LANGUAGES = "cloudEngineLanguages";

	/**
	 * Used to indicate unsupported languages for cloud engine
	 */
	public static final String PROP_CLOUD_ENGINE_SKIP_LANGUAGES = "cloudEngineSkipLanguages";

	/**
	 * Used to indicate sleep time for cloud engine requests
	 */
	public static final String PROP_CLOUD_ENGINE_SLEEP = "cloudEngineSleep";

	/**
	 * Used to indicate number of retries for cloud engine requests
	 */
	public static final String PROP_CLOUD_ENGINE_RETRIES = "cloudEngineRetries";

	/**
	 * Used to indicate cloud engine should chain requests to create combined IRX
	 */
	public static final String PROP_CLOUD_ENGINE_CHAINING = "cloudEngineChaining";

	/**
	 * Used to indicate whether user want to upload experimental cloud engine
	 */
	public static final String PROP_CLOUD_ENGINE_ENABLE_BETA = "cloudEngineBeta";

	/**
	 * Used to indicate experimental cloud engine url
	 */
	public static final String PROP_CLOUD_ENGINE_BETA_URL = "cloudEngineBetaUrl";

	/**
	 * Used to indicate experimental languages for cloud engine
	 */
	public static final String PROP_CLOUD_ENGINE_BETA_LANGUAGES = "cloudEngineBetaLanguages";

	/**
	 * Mode flag for whether to do IRGen in cloud
	 */
	public static final String PROP_CLOUD_IRGEN = "CLOUD_IRGEN";

	/**
	 * Mode flag for whether to have hybrid mode running on-prem or cloud
	 */
	public static final String ML_SERVICES_NAMESPACE = "ML_SERVICES_NAMESPACE";
	public static final String ML_SERVICES_ENDPOINT = "ML_SERVICES_ENDPOINT";
	public static final String ML_SERVICES_DEBUG_ENDPOINT = "ML_SERVICES_DEBUG_ENDPOINT";

	/**
	 * Setting to turn on or off IFA
	 */
	public static final String DISABLE_IFA = "DISABLE_IFA";
	public static final String IFA_TRACE_ENDPOINT = "IFA_TRACE_ENDPOINT";

	/**
	 * Setting to turn on or off ICA
	 */
	public static final String DISABLE_ICA = "DISABLE_ICA";
	public static final String ENABLE_ICA2 = "ENABLE_ICA2";

	public static final String ENABLE_ICA2_LIVE_MON = "ENABLE_ICA2_LIVE_MON";


	/* Machine serial number command strings, etc */
	private static final String SERIAL_NUMBER = "Serial Number";
	private static final String UUID = "UUID";
	private static final String REGKEY_MACHINE_GUID= "MachineGuid";
	private static final String[] CMD_MAC_SYSTEM_PROFILER = {"/usr/sbin/system_profiler", "SPHardwareDataType"};
	private static final String CMD_LINUX_LSHAL_SERIALNUMBER= "lshal | grep -i system.hardware.serial";
	private static final String CMD_LINUX_LSHAL_UUID= "lshal | grep -i system.hardware.uuid";


	public static final String PROP_OPENSOURCE_ONLY = "OPENSOURCE_ONLY";
	public static final String PROP_SOURCE_CODE_ONLY = "SOURCE_CODE_ONLY";
	public static final String PROP_STATIC_ANALYSIS_ONLY = "STATIC_ANALYSIS_ONLY";

	/* Platform identifiers, for client type */
	private static final String WINDOWS = "windows", MAC = "mac", LINUX = "linux", UNKNOWN_OS = "unknown";

	/**
	 * An empty name makes getIRGenClient fall back to CLI unless the environment variable is set.
	 */
	private static String m_irGenClientName = "";

	public static final String UNZIP_DIR = "unzipDir";
	public static final String IRX_LOCATION = "IRX_LOCATION";
	public static final String IRX_NAME = "IRX_NAME";
	public static final String LOG_LOCATION = "LOG_LOCATION";

	public static final String[] SUPPORTED_ARCHIVES = new String[]{"zip", "war", "ear", "jar"};

	private static final String EXEC_ENV = "SAST_EXECUTION_ENV";
	public static final String APPSCAN360 = "AppScan360";

	/**
	 * Interval (in seconds) between updating the http update server
	 */
	public static final String UPDATE_INTERVAL = "UPDATE_SERVER_INTERVAL";

	/**
	 * Option to run only SBOM and exit (skip data flow)
	 */
	public static final String PROP_SBOM_ONLY = "SBOM_ONLY";

	public static boolean doCloudEngine() {
		return SystemUtil.defaultFalseProperty(SystemUtil.PROP_CLOUD_ENGINE);
	}

	public static boolean doCloudEngineBeta() {
		return SystemUtil.defaultFalseProperty(SystemUtil.PROP_CLOUD_ENGINE_ENABLE_BETA);
	}

	public static boolean isSupportedArchive(String file) {
		return Arrays.asList(SUPPORTED_ARCHIVES).contains(FileUtil.getFileExtension(file));
	}

	public static boolean isIfaEnabled() {
		return isDisablePropertyNotSet(DISABLE_IFA);
	}

	public static Optional<String> getMlServiceEndpoint() {
		return Optional.ofNullable(System.getProperty(ML_SERVICES_ENDPOINT));
	}

	public static boolean isIcaEnabled() {
		return isDisablePropertyNotSet(DISABLE_ICA);
	}

	public static boolean isSupportedArchive(File file) {
		return Arrays.asList(SUPPORTED_ARCHIVES).contains(FileUtil.getFileExtension(file));
	}

	/**
	 * enumeration for IRGen clients types
	 */
	public enum IRGenClient {
		CLI, Eclipse, IntelliJ, VisualStudio, Maven, Jenkins, Gradle, UrbanCode, AppScanGo, AzureDevOps, VSCode,
		GitHubSast {
			@Override
			public String toString() {
				return "GitHub-SAST";
			}
		},
		GitHubCodeSweep {
			@Override
			public String toString() {
				return "GitHub-CodeSweep";
			}
		}
	}

	public static boolean shouldDeleteFiles() {
		// Files are deleted unless noCleaning is present, whatever its value.
		return !SystemUtil.isPropertySet(PROP_NOCLEANING);
	}

	public static boolean shouldDeleteScanFile() {
		return isPropertySet(PROP_DELETE_IRX);
	}

	public static boolean shouldDisplayAsmnt() {
		return isPropertySet(PROP_DISPLAY_ASMNT);
	}

	public static boolean shouldAcceptSSL() {
		return isPropertySet(PROP_ACCEPTSSL);
	}

	public static boolean isCloudIRGen() {
		// The flag must be present and not "false". A bare "-DCLOUD_IRGEN" with an empty value
		// therefore counts as enabled.
		return isPropertySet(PROP_CLOUD_IRGEN) && defaultTrueProperty(PROP_CLOUD_IRGEN);
	}

	public static boolean isOpenSourceOnly() {
		return isPropertySet(PROP_OPENSOURCE_ONLY);
	}

	public static boolean isSbomOnly() {
		return isPropertySet(PROP_SBOM_ONLY);
	}

	//secrets only requires also source code only
	public static boolean isSourceCodeOnly() {
		// Secrets-only also implies source-code-only, even if SOURCE_CODE_ONLY was never set.
		return isPropertySet(PROP_SOURCE_CODE_ONLY) || isSecretsOnly();
	}

	//secrets only requires also static only
	public static boolean isStaticAnalysisOnly() {
		// Secrets-only likewise implies static-analysis-only.
		return isPropertySet(PROP_STATIC_ANALYSIS_ONLY) || isPropertySet(PROP_SECRETS_ONLY);
	}

	public static void setSourceCodeOnly() {
		System.setProperty(PROP_SOURCE_CODE_ONLY, "true");
	}

	public static void setStaticAnalysisOnly() {
		System.setProperty(PROP_STATIC_ANALYSIS_ONLY, "true");
	}

	public static void disableProcessingConfigFiles() {
		System.setProperty(PROP_NO_CONFIG_FILES, "true");
	}

	public static void enableSecretsScanning() {
		// Enabling clears the disable flag and vice versa, so these two methods never leave both
		// set. Properties set directly by other means can still leave both present.
		System.setProperty(PROP_ENABLE_SECRETS, "true");
		System.clearProperty(PROP_DISABLE_SECRETS);
	}

	public static void disableSecretsScanning() {
		System.setProperty(PROP_DISABLE_SECRETS, "true");
		System.clearProperty(PROP_ENABLE_SECRETS);
	}

	public static boolean isSecretsScanningDisabled() {
		return isPropertySet(PROP_DISABLE_SECRETS);
	}

	public static boolean isSecretsScanningEnabled() {
		return isPropertySet(PROP_ENABLE_SECRETS);
	}

	public static boolean isSecretsOnly() {
		// Presence check only, the same as isPropertySet; the value is ignored.
		return System.getProperty(PROP_SECRETS_ONLY) != null;
	}

	public static void setSecretsOnly() {
		System.setProperty(PROP_SECRETS_ONLY, "true");
	}

	public static void disableGitDiscovery() {
		System.setProperty(PROP_DISABLE_GIT_DISCOVERY, "true");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").startsWith("Linux");
	}

	public static boolean isDevDebug() {
		return isPropertySet(PROP_DEV_DEBUG);
	}

	public static boolean isDebug() {
		return isPropertySet(PROP_DEBUG);
	}

	public static boolean shouldEncrypt() {
		return !isPropertySet(PROP_NOENCRYPT);
	}

	public static boolean shouldShowProgress() {
		return isPropertySet(PROP_SHOW_PROGRESS);
	}

	public static boolean isThirdParty(){
		// Same present-and-not-false rule as isCloudIRGen; an empty value enables third party.
		return isPropertySet(PROP_THIRDPARTY) && defaultTrueProperty(PROP_THIRDPARTY);
	}

	public static boolean isDryRun() {
		return isPropertySet(PROP_DRYRUN);
	}

	public static boolean isDevelopment() {
		return isPropertySet(PROP_INTERNAL_SERVER);
	}

	public static boolean useStagerForJavaFiles() {
		return defaultTrueProperty(USE_STAGER);
	}

	public static boolean useSlicerForJavaFiles() {
		// All three must be true: the stager flag, the configuration setting and the property.
		// Because of short-circuiting, the configuration is not consulted when the stager is off.
		return useStagerForJavaFiles() && CommonCore.getConfiguration().getSettingValueBooleanDefaultTrue(SystemUtil.USE_SLICER) && defaultTrueProperty(USE_SLICER);
	}

	public static boolean useCacheForSlicer() {
		return isDisablePropertyNotSet(DISABLE_CACHE);
	}

	/**
	 * Are we currently working with the 360 server
	 */
	public static boolean is360() {
		// Prefix match: any server URL that does not start with the public cloud URL counts as
		// 360, including an empty one.
		return !ServerUtil.getServerUrl().startsWith("https://cloud.appscan.com");
	}

	/**
	 * Any Common Engine scenario is currently determined to be true
	 * only if the CE environment variable is set to true.
	 *
	 * @return true if CE environment variable is set to "true"
	 */
	public static boolean isCommonEngine() {
		String _val = System.getenv("CE");
		// The comparison ignores case, so "TRUE" also enables it. Any other value, or no variable,
		// returns false.
		if (_val != null && _val.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	public static String getInternalServer() {
		return System.getProperty(PROP_INTERNAL_SERVER);
	}

	public static String getExternalServer() {
		return System.getProperty(PROP_BLUEMIX_SERVER);
	}

	public static String getIPVAFormat() {
		return System.getProperty(PROP_IPVA_FORMAT);
	}

	public static void setIRGenClient(String client) {
		m_irGenClientName = client;
	}

	public static String getDefaultScanHome() {
		return System.getProperty(PROP_SCAN_HOME);
	}

	/**
	 * @return irGenClient name based on APPSCAN_IRGEN_CLIENT system environment variable (or IRGenClient.CLI default)
	 */
	public static String getIRGenClient () {
		// The environment variable wins over setIRGenClient and overwrites the stored name, so
		// later calls keep that value.
		if (System.getenv(APPSCAN_IRGEN_CLIENT) != null){
			m_irGenClientName = System.getenv(APPSCAN_IRGEN_CLIENT);
		}

		for (IRGenClient client: IRGenClient.values()){
			// Matching is against the enum constant name, ignoring case. The returned value is
			// toString(), so "githubsast" gives "GitHub-SAST". An empty or unknown name falls back
			// to "CLI".
			if (client.name().equalsIgnoreCase(m_irGenClientName)){
				return client.toString();
			}
		}
		return IRGenClient.CLI.name();
	}

	/**
	 * Get AppScan Cloud client type based on the client name and the platform.  Also, includes version if present.
	 * @return <client-name>-<windows|linux|mac|<OS>>[-version]
	 */
	public static char [] getClientType() {
		// Example: client GitHubSast on Linux with version "1.2.3 (beta)" gives
		// "github-sast-linux-1.2.3beta". The OS checks run in the order Windows, Mac, Linux.
		StringBuilder sb = new StringBuilder();

		//client with platform and optionally version
		sb.append(SystemUtil.getIRGenClient().toLowerCase()).append("-");

		if (isWindows()) {
			sb.append(WINDOWS);
		} else if (isMac()) {
			sb.append(MAC);
		} else if (isLinux()) {
			sb.append(LINUX);
		} else {
			sb.append(UNKNOWN_OS);
		}

		String version = SystemUtil.getClientVersion();
		if (version != null) {
			sb.append("-" + version.replaceAll("[^A-Za-z0-9\\.]", ""));  //only allow alphanum and . in client version
		}

		return sb.toString().toCharArray();
	}


	/**
	 * Get version for client (if available)
	 * @return version from system environment variables:
	 * <ul><li>For AppScanGo, look for APPSCAN_CLIENT_VERSION
	 * <li>For CLI, return version of the scanning tools,
	 * <li>For others, look for version from IRGEN_CLIENT_PLUGIN_VERSION</ul>
	 * or null if the version was not provided
	 */
	public static String getClientVersion() {
		String version = null;
		// The client is read from the environment variable only. A client set through
		// setIRGenClient alone falls through to IRGEN_CLIENT_PLUGIN_VERSION.
		if (IRGenClient.AppScanGo.name().equalsIgnoreCase(System.getenv(SystemUtil.APPSCAN_IRGEN_CLIENT))) {
			version = System.getenv(SystemUtil.APPSCAN_CLIENT_VERSION);
		} else if (IRGenClient.CLI.name().equalsIgnoreCase(System.getenv(SystemUtil.APPSCAN_IRGEN_CLIENT))) {
			version = VersionUtil.getLocalToolsVersion();
		} else if (System.getenv(SystemUtil.IRGEN_CLIENT_PLUGIN_VERSION) != null ) {
			version = System.getenv(SystemUtil.IRGEN_CLIENT_PLUGIN_VERSION);
		}
		return version;
	}

	public static String getSastExecutionEnv() {
		return System.getenv(EXEC_ENV);
	}

	public static int getUpdateServerInterval() {
		//Default value of 60 seconds
		if(System.getenv(UPDATE_INTERVAL)!=null && !System.getenv(UPDATE_INTERVAL).isEmpty()) {
			// Any non-empty value must be a plain integer; otherwise Integer.parseInt throws
			// NumberFormatException. Unset or empty gives 60.
			return Integer.parseInt(System.getenv(UPDATE_INTERVAL));
		}
		return 60;
	}

	/**
	 * This is similar to setting -D options to the AppScan Cloud java client via the command line.
	 *
	 * Set system properties based on value of APPSCAN_OPTS environment variable
	 * The system properties available: the set defined above + "-DBLUEMIX_SERVER" + <available server> + "-DDEBUG"
	 *
	 */
	@SuppressSecurityTrace
	public static void setSystemProperties() {
		//set other system properties from environment variable if present
		String opts = System.getenv(APPSCAN_OPTS);
		if (opts != null && !opts.isEmpty()) {
			// Tokens are split on single spaces, so values cannot contain spaces. Repeated spaces
			// produce empty tokens, which the check below skips.
			String[] properties = opts.split(" ");
			for (String property : properties) {
				if (property == null || property.trim().length() == 0) {
					continue;
				}

				// The "-D" prefix is optional; "DEBUG" and "-DDEBUG" set the same property.
				if (property.startsWith("-D")) {
					property = property.substring(2);
				}

				// "key=value" sets key to value. A bare "key" sets key to the empty string, which
				// isPropertySet still treats as set. A value that itself contains "=" splits into
				// more than two parts, so the whole token becomes the property name with an empty
				// value.
				String[] prop = property.split("=");

				if (prop.length == 2) {
					System.setProperty(prop[0], prop[1]);
				} else {
					System.setProperty(property, "");
				}
			}
		}

		// This default is applied only after APPSCAN_OPTS is parsed, so a server given there or
		// with -D on the command line takes precedence.
		if (System.getProperty(PROP_BLUEMIX_SERVER) == null) {
			System.setProperty(PROP_BLUEMIX_SERVER, "https://cloud.appscan.com");
		}
	}

	/**
	 * Hidden setting to force full processing of javascript files.
	 * @return true if property is set
	 */
	public static boolean analyzeNodejs() {
		return isPropertySet(PROP_NODEJS);
	}

	/**
	 * Hidden setting to show release notes after a version upgrade.
	 * @return true if property is set
	 */
	public static boolean displayWhatsNew() {
		return isPropertySet(PROP_WHATSNEW);
	}

	/**
	 * Retrieves the machines serial number as displayed in the BIOS, or the serial number reported by lshal on other systems.
	 *
	 * @return The machine's serial number, or an empty string
	 */
	@SuppressSecurityTrace
	public static String getMachineSerialNumber () {
		String serialNumber = "";
		Scanner sc = null;
		try {
			if (isWindows()){

				Process process = Runtime.getRuntime().exec(new String[]{"wmic", "bios", "get", "serialnumber"});
				sc = new Scanner(process.getInputStream());
				//first token is the column header, second is the value
				if (sc.hasNext()) {
					serialNumber = sc.next();
				}
				if (sc.hasNext()) {
					serialNumber = sc.next();
				}

			} else if (isMac()){
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				sc.useDelimiter(System.getProperty("line.separator"));
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
				    if (line.contains(SERIAL_NUMBER)){
				    	// Keeps the text after the first colon, e.g. "Serial Number (system):
				    	// ABC123" gives "ABC123".
				    	serialNumber = line.split(":")[1].trim();
				    	break;
				    }
				}
			} else {
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_SERIALNUMBER);
				sc = new Scanner(process.getInputStream());
				if (sc.hasNext()) {
					serialNumber = sc.next();
				}
			}
		} catch (IOException e) {
			//ignore exceptions and return what was found so far
		} finally {
			if (sc != null) {
				sc.close();
			}
		}

		return serialNumber;
	}


	/**
	 * Retrieves the machine's UID: the MachineGuid registry value on Windows, or the hardware UUID on other systems.
	 *
	 * @return The machine's UID, or an empty string
	 */
	@SuppressSecurityTrace
	public static String getMachineUID() throws IOException {
		String UID = "";
		Scanner sc = null;
		try {
			if (isWindows()){
				String regPath="HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography";
				// "/reg:64" queries the 64-bit registry view, so a 32-bit JVM reads the same value
				// as a 64-bit one.
				Process process = Runtime.getRuntime().exec(new String[]{"reg", "query", regPath,  "/v", REGKEY_MACHINE_GUID, "/reg:64"});
				sc = new Scanner(process.getInputStream());
				while (sc.hasNext()) {
					String line = sc.next();
					// reg query prints the value name, then its type, then the data. The type
					// token is skipped and the data token is taken.
					if(line.contains(REGKEY_MACHINE_GUID) && sc.hasNext()) { 
						sc.next(); //type
						if (sc.hasNext()) {
							UID = sc.next().trim();
							break;
						}					
					}				
				}

			} else if (isMac()){
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				sc.useDelimiter(System.getProperty("line.separator"));
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
				    if (line.contains(UUID)){
				    	// Same colon split as the serial number lookup, taking the value of the
				    	// first line containing "UUID".
				    	UID = line.split(":")[1].trim();
				    	break;
				    }
				}
			} else {
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_UUID);
				sc = new Scanner(process.getInputStream());
				if (sc.hasNext()) {
					UID = sc.next();
				}
			}
		} catch (IOException e) {
			//ignore exceptions and return what was found so far
		} finally {
			if (sc != null) {
				sc.close();
			}
		}

		return UID;
	}

	/**
	 * Get the current stack trace
	 */
	public static String getStackTrace(){
		StringBuffer trace = new StringBuffer();
		trace.append(System.getProperty("line.separator"));
		for (StackTraceElement e: Thread.currentThread().getStackTrace()){
			 // The first frames are Thread.getStackTrace and this method itself.
			 trace.append(MessageFormat.format("\t\t {0}", (e.getClassName() + "."
					 									+ e.getMethodName() 
					 									+ "(" + e.getFileName() 
					 									+ ":" + e.getLineNumber() + ")")));
			 trace.append(System.getProperty("line.separator"));
		}
		return trace.toString();
	}

	/**
	 * Calculate Base64 checksum for the local file with the given algorithm
	 * @param file
	 * @return checksum
	 */
	public static String calculateChecksumBase64(File file, String algorithm) throws IOException, NoSuchAlgorithmException {

		// The FileInputStream opened here is closed by getChecksumBytes.
		byte[] mdbytes = getChecksumBytes(new FileInputStream(file), algorithm);
		return Base64.getEncoder().encodeToString(mdbytes);
	}

	/**
	 * Calculate checksum for the local file with the given algorithm
	 * @param file
	 * @return checksum
	 */
	public static String calculateChecksum(File file, String algorithm) throws IOException, NoSuchAlgorithmException{

		// Ownership of the stream passes to calculateChecksum, which closes it after hashing.
		return calculateChecksum(new FileInputStream(file), algorithm);
	}

	/**
	 * Calculate checksum for the given stream
	 * @return checksum
	 */
	public static String calculateChecksum(InputStream is, String algorithm) throws IOException, NoSuchAlgorithmException {

		byte[] mdbytes = getChecksumBytes(is, algorithm);
		//convert the byte to hex format
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces a three-digit hex string, and substring(1) drops the leading "1"
			// so every byte keeps two digits with its leading zero. For example, byte 0x0a gives
			// 10 + 256 = 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511, "1ff", then "ff".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Calculate SHA1 checksum for the local file
	 * @param file
	 * @return checksum
	 */
	public static String calculateSHA1(File file) throws IOException, NoSuchAlgorithmException{

		return calculateSHA1(new FileInputStream(file));
	}

    /**
     * Calculate SHA1 checksum for the given stream
     * @param is
     * @return checksum
     */
    public static String calculateSHA1(InputStream is) throws IOException, NoSuchAlgorithmException {
	    return calculateChecksum(is, "SHA1");
    }

	/**
	 * Calculate SHA1 checksum for the given string
	 * @param string
	 * @return checksum
	 */
	public static String calculateSHA1(String string) throws IOException, NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA1");
		// getBytes() uses the platform default charset, so a string with non-ASCII characters can
		// hash differently on machines with different default encodings.
		md.update(string.getBytes());
		byte[] mdbytes = md.digest();
		//convert the byte to hex format
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < mdbytes.length; i++) {
			// Same two-digit hex encoding as calculateChecksum; a 20-byte SHA1 digest always
			// yields 40 lowercase hex characters.
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Calculate checksum bytes for the given stream with given algorithm
	 * @param is
	 * @param algorithm (MD5, SHA1, ...)
	 * @return byte array
	 */
	private static byte[] getChecksumBytes(InputStream is, String algorithm) throws IOException, NoSuchAlgorithmException {

		// An unknown algorithm name throws NoSuchAlgorithmException.
		MessageDigest md = MessageDigest.getInstance(algorithm);
		try{
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			// Reads in 1024-byte chunks until end of stream. An empty stream yields the digest of
			// empty input.
			while ((nread = is.read(dataBytes)) != -1) {
				md.update(dataBytes, 0, nread);
			}
		}
		finally {
			// The stream is always closed here, including when a read fails. Callers hand over
			// ownership and must not reuse it.
			is.close();
		}
		return md.digest();
	}
	
	////////////////////
	// Utility method //
	////////////////////
	
	public static void setPropIfNull(String key, String value){
		// An empty existing value counts as set and is not replaced.
		if(System.getProperty(key) == null)
			System.setProperty(key, value);
	}
	
	/**
	 * For system properties that should be 'true' by default, unless explicitly set to false
	 * @param key - look up system property key
	 * @return true if not explicitly false
	 */
	public static boolean defaultTrueProperty(String key) {
		// Only "false", in any case, turns the flag off. Unset, empty, "true" or any other text
		// all return true.
		return !"false".equalsIgnoreCase(System.getProperty(key));
	}

	/**
	 * Checks if the User asked for Disabling of the Flag or not
	 * @param key - look up system property key
	 * @return true if Property Key isn't set or explicitly false
	 */
	public static boolean isDisablePropertyNotSet(String key) {
		// Any value other than "false" counts as a disable request, including the empty string
		// left by a bare "-DDISABLE_IFA".
		return System.getProperty(key) == null || "false".equalsIgnoreCase(System.getProperty(key));
	}
	
	/**
	 * For system properties that should be 'false' by default, unless explicitly set to true
	 * @param key - look up system property key
	 * @return true only if explicitly true
	 */
	public static boolean defaultFalseProperty(String key) {
		// Only "true", in any case, returns true. Unset, empty or "yes" return false.
		return "true".equalsIgnoreCase(System.getProperty(key));
	}
	
	/**
	 * Returns true if a given property has been set (regardless of value)
	 * @param key
	 * @return whether or not the system property has been set
	 */
	public static boolean isPropertySet(String key) {
		// Only presence counts, not the value. "-DNO_ENCRYPT=false" still makes shouldEncrypt
		// return false.
		return System.getProperty(key) != null;
	}

	/**
	 * Returns true if a given property is set and have some characters
	 * @param key
	 * @return whether or not the system property has been set
	 */
	public static boolean isPropertyPopulated(String key) {
		// Unlike isPropertySet, a property given without a value ("-Dkey") is not populated.
		return System.getProperty(key) != null && !System.getProperty(key).isEmpty();
	}

    private static boolean FIPS_ENABLED = false;
	public static boolean enableFIPS() {

		// Only enable FIPS once, just return true if FIPS is already enabled
        if (FIPS_ENABLED) {
            return true;
        }

        // Log FIPS output as info or error (depending on success)
		Message message;
        // Without "enableFips" nothing is logged and false is returned.
        FIPS_ENABLED = isPropertySet("enableFips");
		if(FIPS_ENABLED) {
			try {
				FipsUtil.enableFIPS();
				message = new Message(Message.INFO, Messages.getMessage("fips.enabled"));
			} catch (GeneralSecurityException | ReflectiveOperationException | SecurityException e) {
				message = new Message(Messages.getMessage("err.fips"), e);
                // A failure resets the flag, so a later call attempts enabling again.
                FIPS_ENABLED = false;
			}
			CommonCore.getLogManager().log(message);
			CommonCore.getIOConsole().println(message);
		}

		return FIPS_ENABLED;
	}
	
    /**
     * Whether the new .Net frontend should be used; true unless explicitly set to false.
     */
	public static boolean useNewDotNetFrontend() {
		return defaultTrueProperty(PROP_USE_NEW_FRONTEND);
	}
	
	private static boolean IS_BIG_DATAFLOW = false;

	public static boolean isBigDataFlow() {
		return IS_BIG_DATAFLOW;
	}
	
	public static void setBigDataFlow(boolean isBigDataFlow) {
		// Process-wide static flag; it stays false until set.
		SystemUtil.IS_BIG_DATAFLOW = isBigDataFlow;
	}

	public static boolean includeSourceCode() {
		return defaultFalseProperty(PROP_INCLUDE_SOURCE);
	}

	public static boolean includeAIAssets() {
		return defaultFalseProperty(PROP_INCLUDE_AI_ASSETS);
	}

	public static boolean includeAI() {
		return defaultFalseProperty(PROP_INCLUDE_AI);
	}

	public static boolean isHybridEnabled() {
		return defaultFalseProperty(PROP_ENABLE_HYBRID);
	}

	public static boolean isBusinessLogicEnabled() {
		return defaultFalseProperty(PROP_ENABLE_BUSINESS_LOGIC);
	}

	public static boolean isCryptoEnabled() {
		return defaultFalseProperty(PROP_ENABLE_CRYPTO);
	}

	public static boolean isCryptoOnly() {
		return defaultFalseProperty(PROP_CRYPTO_ONLY);
	}
}
