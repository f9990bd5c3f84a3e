/*
 * Offers one stateless, seeded hash over a char array.
 */
package com.ibm.appscan.common;

/**
 * Hash codes of character data.
 */
public class HashUtil {

	/**
	 * Hashes characters the way String.hashCode does, starting from a seed instead of 0, so the
	 * same data gives the same value in every run.
	 * 
	 * @param seed the start value
	 * @param data the characters
	 * @return the hash code
	 */
	public static int hash(int seed, char[] data) {
		int hash = seed;
		for (char c : data) {
			// Seed 0 over "ab" gives 31*97+98 = 3105, the same as "ab".hashCode(); int overflow
			// wraps silently.
			hash = 31 * hash + c;
		}
		return hash;
	}
}
