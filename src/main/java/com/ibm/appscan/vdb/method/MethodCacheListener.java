package com.ibm.appscan.vdb.method;

/**
 * Listens to the events within the MethodCache
 */
public interface MethodCacheListener {

	/**
	 * Fired once per finding handled by MethodCache, lost sinks included.
	 */
	public void methodProcessed();

	public void methodAddedToMap();
}
