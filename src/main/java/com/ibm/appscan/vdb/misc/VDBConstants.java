/*
 * Holds shared static values: a default icon size, option-tester names, the severity labels that
 * VDBEnums.SEVERITY prints, a signature pattern and the audit date format.
 */
package com.ibm.appscan.vdb.misc;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class VDBConstants 
{
	public static final int DEFAULT_ICON_SIZE = 10;
	public static final String STRING_FILTER_CONSTRUCTORS = "Filter Done APIs";
	
	public static String OBT_NAME_ARG = "argument_value";
	public static String OBT_NAME_NUMERIC = "numeric_value";
	public static String OBT_NAME_STRING = "string_value";
	
	public static String SEVERITY_HIGH = "High";
	public static String SEVERITY_INFO = "Info";
	public static String SEVERITY_LOW = "Low";
	public static String SEVERITY_MEDIUM = "Medium";
	
	/**
	 * Group 1 needs text, a parenthesised part, a colon and at least one more char. With find()
	 * the lazy tail stops after one char, so f(int):void gives f(int):v, while matches() must
	 * cover the whole string.
	 */
	public static Pattern SIGNATURE_PATTERN = Pattern.compile("(.+?\\(.*?\\):.+?)");
	
	// Format of audit dates.
    public static SimpleDateFormat AUDIT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
}
