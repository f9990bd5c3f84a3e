package com.ibm.appscan.visualstudio.plugin.actions;

/**
 * IAction that checks if the Java version is supported
 *
 */
public class CheckJavaAction implements IAction {

	private static double MIN_VERSION = 1.8d;
	
	public boolean execute() {
		String version = System.getProperty("java.specification.version");
		try {
			// Parses the specification version as a number, e.g. "1.8" or "11"; a missing or
			// non-numeric value counts as unsupported.
			return (Double.parseDouble(version) >= MIN_VERSION);
		} catch(NumberFormatException|NullPointerException e) {
			return false;
		}
	}

}
