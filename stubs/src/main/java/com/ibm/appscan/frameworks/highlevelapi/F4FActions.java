// Stand-in for com.ibm.appscan.frameworks.highlevelapi.F4FActions of the framework-modelling engine
// (not to be had): where the handlers put synthetic methods and globals.
package com.ibm.appscan.frameworks.highlevelapi;

import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.wala.classLoader.IClass;

/**
 * Receives the handlers' models.
 */
public interface F4FActions {

	/**
	 * Adds a synthetic method that is an entry point.
	 * @param method the method
	 */
	void addHighLevelSyntheticMethod(HighLevelSyntheticMethod method);

	/**
	 * @param method the method
	 * @param isEntrypoint whether the method is an entry point or is only reached through calls
	 */
	void addHighLevelSyntheticMethod(HighLevelSyntheticMethod method, boolean isEntrypoint);

	/**
	 * @param name the global's name
	 * @param type its class
	 * @param perEntrypoint true when each entry point gets its own value
	 * @return the global
	 */
	Global createGlobal(String name, IClass type, boolean perEntrypoint);

	/**
	 * @param name the global's name
	 * @param vdbType its dotted type name
	 * @param perEntrypoint true when each entry point gets its own value
	 * @return the global
	 */
	Global createGlobal(String name, String vdbType, boolean perEntrypoint);
}
