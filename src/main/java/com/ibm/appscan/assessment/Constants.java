/*
 * Shared string keys for the overall finding total and the per-severity totals, plus the set of
 * severity levels.
 */
package com.ibm.appscan.assessment;

public class Constants {

	public static final String A_TOTAL_FINDINGS 	= "total_findings";
	public static final String A_TOTAL_INFO 			= "total_info_findings";
	public static final String A_TOTAL_LOW 				= "total_low_findings";
	public static final String A_TOTAL_MEDIUM 		= "total_medium_findings";
	public static final String A_TOTAL_HIGH 			= "total_high_findings";

	/**
	 * Declaration order fixes each constant's ordinal and so its compareTo order.
	 */
	public enum SEVERITY {High, Medium, Low, Info, NotVulnerable}
}
