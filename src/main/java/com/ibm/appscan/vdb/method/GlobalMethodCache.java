package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;

/**
 * A wrapper for the Cache created with MethodCache
 */
public class GlobalMethodCache {
	/**
	 * One instance created at class load; every caller of getMethod shares its MethodCache and the
	 * methods cached there.
	 */
	private static GlobalMethodCache s_cache = new GlobalMethodCache();
	private MethodCache m_method_cache = new MethodCache();

	/**
	 * Create the mapping of method signatures to methods
	 */
	private GlobalMethodCache() {
	}

	/**
	 * Gets the method within the map that corresponds with the specified
	 * signature. If the method is not in the map, a new one is created and
	 * returned.
	 * 
	 * @param signature
	 * @param lang
	 * @return The method corresponding with the signature and language.
	 */
	public static Method getMethod(String signature, Language.LANGUAGE lang) {
		return s_cache.m_method_cache.getMethod(signature, lang);
	}
}
