/*
 * Reads switches from JVM system properties, fills those properties from the APPSCAN_OPTS
 * environment variable, and asks the operating system for a machine serial number and unique ID.
 * Most query methods test only whether a property exists, not its value, so options given through
 * the environment count only after setSystemProperties has run. The hardware probes pick a command
 * by OS name, read its output with a Scanner and return an empty string when the command cannot be
 * started. getStackTrace renders the current thread's stack as text, one indented frame per line.
 */
package com.ibm.appscan.common.utils;

import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Scanner;

public class SystemUtil {

	public static final String PROP_NOCLEANING = "noCleaning"; //$NON-NLS-1$
	public static final String PROP_DELETE_IRX = "DELETE_IRX"; //$NON-NLS-1$
	public static final String PROP_DISPLAY_ASMNT = "DISPLAY_ASMNT"; //$NON-NLS-1$
	public static final String PROP_DEBUG = "DEBUG"; //$NON-NLS-1$
	public static final String PROP_NOENCRYPT = "NO_ENCRYPT"; //$NON-NLS-1$
	public static final String PROP_THIRDPARTY = "thirdParty"; //$NON-NLS-1$
	public static final String PROP_IPVA_FORMAT = "IPVA_FORMAT"; //$NON-NLS-1$
	public static final String PROP_INTERNAL_SERVER = "INTERNAL_SERVER"; //$NON-NLS-1$
	public static final String PROP_BLUEMIX_SERVER = "BLUEMIX_SERVER"; //$NON-NLS-1$
	public static final String PROP_SCAN_HOME = "scanHomeDirectory"; //$NON-NLS-1$
	public static final String APPSCAN_OPTS = "APPSCAN_OPTS"; //$NON-NLS-1$
	public static final String PROP_NODEJS = "NODEJS"; //$NON-NLS-1$
	public static final String PROP_WHATSNEW = "WHATSNEW"; //$NON-NLS-1$
	
	private static final String SERIAL_NUMBER = "Serial Number"; //$NON-NLS-1$
	private static final String UUID = "UUID"; //$NON-NLS-1$
	private static final String REGKEY_MACHINE_GUID = "MachineGuid"; //$NON-NLS-1$
	private static final String[] CMD_MAC_SYSTEM_PROFILER = {"/usr/sbin/system_profiler", "SPHardwareDataType"}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String CMD_LINUX_LSHAL_SERIALNUMBER = "lshal | grep -i system.hardware.serial"; //$NON-NLS-1$
	private static final String CMD_LINUX_LSHAL_UUID = "lshal | grep -i system.hardware.uuid"; //$NON-NLS-1$
	
	public static final String PROP_OPENSOURCE_ONLY = "OPENSOURCE_ONLY"; //$NON-NLS-1$

	/**
	 * Deleting is the default; setting noCleaning to any value, even an empty one, turns it off.
	 */
	public static boolean shouldDeleteFiles() {
		return System.getProperty(PROP_NOCLEANING) == null;
	}

	public static boolean shouldDeleteScanFile() {
		return System.getProperty(PROP_DELETE_IRX) != null; 
	}

	public static boolean shouldDisplayAsmnt() {
		return System.getProperty(PROP_DISPLAY_ASMNT) != null;
	}
	
	public static boolean isOpenSourceOnly() {
		return System.getProperty(PROP_OPENSOURCE_ONLY) != null;
	}

	/**
	 * Both OS checks are prefix tests on os.name, so on Linux both are false, which sends the
	 * hardware probes to their final branch.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isDebug() {
		return System.getProperty(PROP_DEBUG) != null; 
	}

	/**
	 * Encryption is on unless NO_ENCRYPT is present, whatever its value.
	 */
	public static boolean shouldEncrypt() {
		return System.getProperty(PROP_NOENCRYPT) == null;
	}

	public static boolean isThirdParty() {
		return System.getProperty(PROP_THIRDPARTY) != null;
	}

	/**
	 * True whenever INTERNAL_SERVER is set, even to an empty string, so getInternalServer can then
	 * return "".
	 */
	public static boolean isDevelopment() {
		return System.getProperty(PROP_INTERNAL_SERVER) != null;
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
	
	public static String getDefaultScanHome() {
		return System.getProperty(PROP_SCAN_HOME);
	}
	
	@SuppressSecurityTrace
	public static void setSystemProperties() {
		String opts = System.getenv(APPSCAN_OPTS);
		if(opts == null || opts.isEmpty())
			return;
		
		// Tokens are split on single spaces, so a value cannot contain a space; doubled spaces
		// yield empty tokens, which the next check skips.
		String[] properties = opts.split(" "); //$NON-NLS-1$
		for(String property : properties) {
			if(property == null || property.trim().length() == 0)
				continue;
			
			// Stripping "-D" lets both "-DDEBUG" and "DEBUG" set the same property.
			if(property.startsWith("-D")){ //$NON-NLS-1$
				property = property.substring(2);
			}
			
			// Only a token with exactly one "=" gets a value: "-Dport=80" sets port to "80",
			// "DEBUG" sets DEBUG to "", and "a=b=c" splits into three parts, so the whole token
			// "a=b=c" becomes a key with an empty value.
			String[] prop = property.split("="); //$NON-NLS-1$
			if(prop.length == 2)
				System.setProperty(prop[0], prop[1]);
			else
				System.setProperty(property, ""); //$NON-NLS-1$
		}
	}
	
	public static boolean analyzeNodejs() {
		return System.getProperty(PROP_NODEJS) != null; 
	}
	
	public static boolean displayWhatsNew() {
		return System.getProperty(PROP_WHATSNEW) != null;
	}
	@SuppressSecurityTrace
	public static String getMachineSerialNumber() {
		String serialNumber = ""; //$NON-NLS-1$
		Scanner sc = null;
		try {
			if (isWindows()) {
				// With Scanner's default whitespace delimiter the first token is the column header
				// and the second is the serial, so a serial containing spaces keeps only its first
				// word.
				Process process = Runtime.getRuntime().exec(new String[] { "wmic", "bios", "get", "serialnumber" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				sc = new Scanner(process.getInputStream());
				sc.next(); // In output skip the header text ("SerialNumber")
				serialNumber = sc.next();
			} else if (isMac()) {
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				sc.useDelimiter(System.getProperty("line.separator")); //$NON-NLS-1$
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					// The first output line containing "Serial Number" is used, and the value is
					// the text between the first and second colon, trimmed.
					if (line.contains(SERIAL_NUMBER)) {
						String[] sb = line.split(":"); //$NON-NLS-1$
						serialNumber = sb[1].trim();
						break;
					}
				}
			} else {
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_SERIALNUMBER);
				sc = new Scanner(process.getInputStream());
				if (sc.hasNext()) {
					// Only the first whitespace-separated token of the command output is kept.
					serialNumber = sc.next();
				}
			}
		} catch (IOException e) {
			// If the command cannot be started the result is still "", and the finally block
			// closes any Scanner that was opened.
			return serialNumber;
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
		
		return serialNumber;
	}
	@SuppressSecurityTrace
	public static String getMachineUID() throws IOException {
		String UID = ""; //$NON-NLS-1$
		Scanner sc = null;
		try {
			if (isWindows()) {
				String regPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography"; //$NON-NLS-1$

				Process process = Runtime.getRuntime().exec(new String[] { "reg", "query", regPath, "/v", REGKEY_MACHINE_GUID, "/reg:64" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				sc = new Scanner(process.getInputStream());

				// The reg query output is read token by token: the token containing MachineGuid is
				// followed by the value type, and the token after that is the GUID itself.
				while (sc.hasNext()) {
					String line = sc.next();
					if (line.contains(REGKEY_MACHINE_GUID)) {
						if (sc.hasNext()) {
							sc.next(); // REG_SZ Type Value is skipped
							if (sc.hasNext()) {
								UID = sc.next().trim();
								break;
							}
						}
					}
				}
			} else if (isMac()) {
				Process process = Runtime.getRuntime().exec(CMD_MAC_SYSTEM_PROFILER);
				sc = new Scanner(process.getInputStream());
				sc.useDelimiter(System.getProperty("line.separator")); //$NON-NLS-1$
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					// The first line containing "UUID" supplies the value after its first colon,
					// as for the serial number.
					if (line.contains(UUID)) {
						String[] sb = line.split(":"); //$NON-NLS-1$
						UID = sb[1].trim();
						break;
					}
				}
			} else {
				Process process = Runtime.getRuntime().exec(CMD_LINUX_LSHAL_UUID);
				sc = new Scanner(process.getInputStream());
				if (sc.hasNext()) {
					// Only the first whitespace-separated token of the command output is kept.
					UID = sc.next();
				}
			}
		} catch (IOException e) {
			return UID;
		}
		finally {
			if (sc != null) {
				sc.close();
			}
		}
		return UID;
	}
	
	public static String getStackTrace() {
		// The text starts with a line separator so it can follow a message directly; the frames
		// listed include this method itself.
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			sb.append(MessageFormat.format("\t\t {0}", e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
		}
		
		return sb.toString();
	}
}
