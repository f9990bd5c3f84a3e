// Stand-in for com.ibm.appscan.frameworks.analyzers.javaee.JavaEEOptions of the framework-modelling
// engine (not to be had): reads the JSP precompiler options of the engine input.
package com.ibm.appscan.frameworks.analyzers.javaee;

import java.util.Properties;

/**
 * Java EE options.
 */
public class JavaEEOptions {

	/**
	 * Which JSP compiler made the JSP classes, and their package.
	 */
	public static class PrecompilerInfo {
		private final String m_precompiler;
		private final String m_jspPackage;

		PrecompilerInfo(String precompiler, String jspPackage) {
			m_precompiler = precompiler;
			m_jspPackage = jspPackage;
		}

		/**
		 * @return the package of the JSP classes, such as "org.apache.jsp"
		 */
		public String getJspPackage() {
			return m_jspPackage;
		}
	}

	/**
	 * @param options the engine options; "javaee.core.jsp.precompiler" (default "tomcat") and
	 *            "javaee.core.jsp.package" (default "org.apache.jsp") are read
	 * @return the precompiler information
	 */
	public static PrecompilerInfo getPrecompilerInfo(Properties options) {
		Properties opts = options == null ? new Properties() : options;
		return new PrecompilerInfo(opts.getProperty("javaee.core.jsp.precompiler", "tomcat"), //$NON-NLS-1$ //$NON-NLS-2$
				opts.getProperty("javaee.core.jsp.package", "org.apache.jsp")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
