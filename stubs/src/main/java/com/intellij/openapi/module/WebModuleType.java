// Stands in for the IntelliJ platform's com.intellij.openapi.module.WebModuleType (not served): the web
// module type.
package com.intellij.openapi.module;

/**
 * The web module type.
 */
public class WebModuleType extends ModuleType {

	/**
	 * The id of the web module type.
	 */
	public static final String WEB_MODULE = "WEB_MODULE"; //$NON-NLS-1$

	/**
	 * Makes the type.
	 */
	public WebModuleType() {
		super(WEB_MODULE);
	}

	/**
	 * @param module a module.
	 * @return true if the module has the web module type.
	 */
	public static boolean isWebModule(Module module) {
		return WEB_MODULE.equals(module.getModuleTypeName());
	}
}
