package com.ibm.appscan.discovery.was;

/**
 * Supported versions
 *
 */
public interface IVersionConstants {
	/** WebSphere 7.0 */
	static final String WAS_70 = "7.0";
	/** WebSphere 8.0 */
	static final String WAS_80 = "8.0";
	/** WebSphere 8.5 */
	static final String WAS_85 = "8.5";
	
	/** All versions */
	static final String[] VERSIONS = {
		WAS_70,
		WAS_80,
		WAS_85
	};
}
