/*
 * Parses numbers from text without throwing, and falls back to a default value or to false.
 */
package com.ibm.appscan.common.utils;

/**
 * Number parsing helpers.
 */
public class NumberUtil {

	/**
	 * @param text a whole number, possibly surrounded by spaces
	 * @return its value, 0 if it is not a whole number
	 */
	public static int parseInt(String text) {
		return parseInt(text, 0);
	}

	/**
	 * @param text a whole number, possibly surrounded by spaces
	 * @param defaultValue what to return if it is not a whole number
	 * @return its value
	 */
	public static int parseInt(String text, int defaultValue) {
		if (text == null)
			return defaultValue;
		try {
			// Values outside the int range fail too, so "3000000000" gives the default while " 42
			// " gives 42.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param text some text
	 * @return whether it is a number, such as 12, -3 or 4.5
	 */
	public static boolean isNumeric(String text) {
		if (text == null)
			return false;
		try {
			// Double.parseDouble also takes forms such as "1e3", "NaN" and "2f", so these count as
			// numbers.
			Double.parseDouble(text.trim());
			return !text.trim().isEmpty();
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
