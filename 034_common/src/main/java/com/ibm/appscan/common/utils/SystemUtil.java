/*
 * Reads tool settings from JVM system properties and environment variables, reports the host
 * operating system, and collects machine identifiers by running platform commands and parsing
 * their output. Most flag getters test only whether a property is present, not its value.
 * setSystemProperties copies options from the APPSCAN_OPTS environment variable into system
 * properties, so getters see those options only after it has run. The identifier methods return an
 * empty string when a command cannot be started or prints nothing useful.
 */
package com.ibm.appscan.common.utils;

import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Scanner;

public class SystemUtil {
	/**
	 * Accepted values of the APPSCAN_IRGEN_CLIENT environment variable, matched by exact
	 * case-sensitive name in getIRGenClient.
	 */
	public enum IRGenClient {CLI, Eclipse, IntelliJ, VisualStudio, Maven, Jenkins, Gradle, UrbanCode};
	
	/**
	 * Names of system properties; most are used as presence flags, so an empty value still counts
	 * as set.
	 */
	public final static String PROP_DEBUG = "DEBUG";
	public final static String PROP_DELETE_IRX = "DELETE_IRX";
	public final static String PROP_DISPLAY_ASMNT = "DISPLAY_ASMNT";
	public final static String PROP_IPVA_FORMAT = "IPVA_FORMAT";
	public final static String PROP_NOCLEANING = "noCleaning";
	public final static String PROP_NOENCRYPT = "NO_ENCRYPT";
	public final static String PROP_THIRDPARTY = "thirdParty";
	public final static String PROP_INTERNAL_SERVER = "INTERNAL_SERVER";
	public final static String PROP_BLUEMIX_SERVER = "BLUEMIX_SERVER";
	public final static String PROP_SCAN_HOME = "scanHomeDirectory";
	
	public final static String APPSCAN_OPTS = "APPSCAN_OPTS";
	public final static String PROP_NODEJS = "NODEJS";
	public final static String PROP_WHATSNEW = "WHATSNEW";
	public final static String APPSCAN_IRGEN_CLIENT = "APPSCAN_IRGEN_CLIENT";
	
	private final static String SERIAL_NUMBER = "Serial Number";
	private final static String UUID = "UUID";
	private final static String REGKEY_MACHINE_GUID = "MachineGuid";
	private final static String[] CMD_MAC_SYSTEM_PROFILER = new String[]{"/usr/sbin/system_profiler","SPHardwareDataType"};
	private final static String CMD_LINUX_LSHAL_SERIALNUMBER = "lshal | grep -i system.hardware.serial";
	private final static String CMD_LINUX_LSHAL_UUID = "lshal | grep -i system.hardware.uuid";
	
	public static final String PROP_OPENSOURCE_ONLY = "OPENSOURCE_ONLY";
	private static final String WINDOWS = "windows";
	private static final String MAC = "mac";
	private static final String LINUX = "linux";
	private static final String UNKNOWN_OS = "unknown";
	
	/**
	 * Deletion is on unless noCleaning is present, whatever its value, so even -DnoCleaning=false
	 * turns cleaning off.
	 */
	public static boolean shouldDeleteFiles(){
		return System.getProperty(PROP_NOCLEANING) == null;
	}
	
	public static boolean shouldDeleteScanFile(){
		return System.getProperty(PROP_DELETE_IRX) != null;
	}
	
	public static boolean shouldDisplayAsmnt(){
		return System.getProperty(PROP_DISPLAY_ASMNT) != null;
	}
	
	public static boolean isOpenSourceOnly(){
		return System.getProperty(PROP_OPENSOURCE_ONLY) != null;
	}
	
	/**
	 * Case-sensitive prefix test on os.name, so a name like "Windows 10" matches.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}
	
	public static boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}
	
	public static boolean isLinux() {
		return System.getProperty("os.name").startsWith("Linux");
	}
	
	public static boolean isDebug(){
		return System.getProperty(PROP_DEBUG) != null;
	}
	
	/**
	 * Inverted flag: encryption stays on until NO_ENCRYPT is defined.
	 */
	public static boolean shouldEncrypt(){
		return System.getProperty(PROP_NOENCRYPT) == null;
	}
	
	public static boolean isThirdParty(){
		return System.getProperty(PROP_THIRDPARTY) != null;
	}
	
	/**
	 * Development mode means an internal server URL was given, and that URL is then returned by
	 * getInternalServer.
	 */
	public static boolean isDevelopment(){
		return System.getProperty(PROP_INTERNAL_SERVER) != null;
	}
	
	public static String getInternalServer(){
		return System.getProperty(PROP_INTERNAL_SERVER);
	}
	
	public static String getExternalServer(){
		return System.getProperty(PROP_BLUEMIX_SERVER);
	}
	
	public static String getIPVAFormat(){
		return System.getProperty(PROP_IPVA_FORMAT);
	}
	
	public static String getDefaultScanHome(){
		return System.getProperty(PROP_SCAN_HOME);
	}
	
	/**
	 * Returns the environment value only when it equals an enum name exactly; an unset variable or
	 * a lowercase "maven" both fall back to "CLI".
	 */
	public static String getIRGenClient() {
		String thisIRGenClient = System.getenv(APPSCAN_IRGEN_CLIENT);
		
		for (IRGenClient client: IRGenClient.values())
			if (client.name().equals(thisIRGenClient))
				return thisIRGenClient;
				
		return IRGenClient.CLI.name();
	}

	/**
	 * Example: APPSCAN_IRGEN_CLIENT=Maven on Linux gives "maven-linux"; an unmatched os.name gives
	 * a suffix of "unknown".
	 */
	public static char[] getClientType() {
		StringBuilder sb = new StringBuilder();
		sb.append(getIRGenClient().toLowerCase());
		sb.append("-");
		
		if (isWindows()) {
			sb.append(WINDOWS);
		} else if (isMac()) {
			sb.append(MAC);
		} else if (isLinux()) {
			sb.append(LINUX);
		} else {
			sb.append(UNKNOWN_OS);
		}
		return sb.toString().toCharArray();
	}
	
	/**
	 * Each frame of the current thread's stack becomes a tab-indented "class.method(file:line)"
	 * line, after a leading line separator.
	 */
	public static String getStackTrace() {
		final StringBuffer str = new StringBuffer();
		str.append(System.getProperty("line.separator"));
		
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			int lineNum = e.getLineNumber();
			str.append(MessageFormat.format("\t\t {0}", e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + lineNum + ")"));
			str.append(System.getProperty("line.separator"));
		}
		return str.toString();
	}

	@SuppressSecurityTrace
	public static void setSystemProperties() {
		// Unset or empty APPSCAN_OPTS leaves system properties unchanged.
		String opts = System.getenv(APPSCAN_OPTS);
		if (opts == null || opts.isEmpty())
			return;
		
		// Splits on single spaces, so runs of spaces produce empty tokens, which the next check
		// skips.
		String[] properties = opts.split(" ");
		for(String property: properties) {
			if(property == null || property.trim().length() == 0)
				continue;
			
			if(property.startsWith("-D"))
				property = property.substring(2);
			
			// "-Da=b" sets a to b; "-DDEBUG" sets DEBUG to an empty string, which the presence
			// checks treat as set. A token without exactly one '=', such as x=a=b, is stored whole
			// as the key with an empty value.
			String[] prop = property.split("=");
			if(prop.length == 2)
				System.setProperty(prop[0], prop[1]);
			else
				System.setProperty(property, "");
		}
	}

	/**
	 * Check if the system property "NODEJS" has been defined,
	 * with or without a value.
	 * E.g. "-DNODEJS" will return a true value
	 * E.g. "-DNODEJS=TRUE" will return a true value
	 * 
	 * @return true if the 'NodeJS' property has been specified
	 */
	public static boolean analyzeNodejs() {
		return System.getProperty(PROP_NODEJS) != null;
	}
	
	/**
	 * Check if the system property "WHATSNEW" has been defined,
	 * with or without a value.
	 * E.g. "-DWHATSNEW" will return a true value
	 * E.g. "-DWHATSNEW=TRUE" will return a true value
	 * 
	 * @return true if the 'WhatsNew' property has been specified
	 */
	public static boolean displayWhatsNew() {
		return System.getProperty(PROP_WHATSNEW) != null;
	}

	@SuppressSecurityTrace
	public static String getMachineSerialNumber() {
		//get Serial key
		String serialNumber = "";
		Scanner sc = null;
		try {
			if(isWindows()) {
				// wmic prints a column header and then the value; Scanner splits on whitespace, so
				// only the first word of the value is kept.
				Process process=Runtime.getRuntime().exec(new String[]{"wmic","bios","get","serialnumber"}); 
				sc = new Scanner(process.getInputStream());
				//skip the column header
				sc.next();
				serialNumber = sc.next();
			} else if(isMac()) {
				
				 //profiler is a useful command that gives a basic understanding of hardware components of a mac
				 //serial number will be one of the items printed out by system profiler
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				//find serial number
				sc.useDelimiter(System.getProperty("line.separator")); //input is separated by newline
				while(sc.hasNextLine()) {
					String line = sc.nextLine();
					if(line.contains(SERIAL_NUMBER)) {
						// Keeps the text after the first colon, e.g. "Serial Number (system): ABC"
						// gives "ABC"; the first matching line wins.
						serialNumber = line.split(":")[1].trim();
						break;
					}
				}
			} else { 
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_SERIALNUMBER);
				sc = new Scanner(process.getInputStream());
				// Takes the first whitespace-separated token of the command output, if there is
				// one.
				if(sc.hasNext()) {
					serialNumber = sc.next();
				}
			}
		} catch(IOException e) {
			//cannot get serial number, return empty string
		} finally {
			// Closing the scanner also closes the process output stream it wraps.
			if(sc != null)
				sc.close();
		}
		return serialNumber;
	}

	@SuppressSecurityTrace
	public static String getMachineUID() throws IOException {
		//get machine UID
		String UID = "";
		Scanner sc = null;
		try {
			if(isWindows()) {
				String regPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography";
				// /reg:64 reads the 64-bit registry view.
				Process process = Runtime.getRuntime().exec(new String[] { "reg", "query", regPath, "/v", REGKEY_MACHINE_GUID, "/reg:64"});
				sc = new Scanner(process.getInputStream());
				
				// value line is: MachineGuid <type> <value>
				boolean found = false;
				// Scans whitespace tokens; after the token containing MachineGuid it skips the
				// type token and takes the next token as the value.
				while(sc.hasNext() && !found) {
					String line = sc.next();
					if(line.contains(REGKEY_MACHINE_GUID) && sc.hasNext()) {
						sc.next();
						if(sc.hasNext()) {
							UID = sc.next().trim();
							found = true;
						}
					}
				}		
			} else if(isMac()) {
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				//find uuid in system_profile
				sc.useDelimiter(System.getProperty("line.separator")); //input is separated by newline
				while(sc.hasNextLine()) {
					String line = sc.nextLine();
					// Matches the first line containing "UUID" and takes the text after its first
					// colon.
					if(line.contains(UUID)) {
						UID = line.split(":")[1].trim();
						break;
					}
				}
			} else { 
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_UUID);
				sc = new Scanner(process.getInputStream());
				if(sc.hasNext()) {
					// As with the serial number, only the first token of the output is kept.
					UID = sc.next();
				}
			}
		} catch(IOException e) {
			//cannot get uid, send back empty string
		} finally {
			if(sc != null)
				sc.close();
		}
		return UID;
	}
}
