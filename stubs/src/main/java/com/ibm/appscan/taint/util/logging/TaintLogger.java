// Stand-in for com.ibm.appscan.taint.util.logging.TaintLogger of the taint analysis engine (not to
// be had): the one log4j logger the framework handlers write to.
package com.ibm.appscan.taint.util.logging;

import org.apache.log4j.Logger;

/**
 * Gives the handlers' logger, named "TaintLogger" (configured by log4j.properties).
 */
public class TaintLogger {
	private static final TaintLogger INSTANCE = new TaintLogger();

	private final Logger m_logger = Logger.getLogger("TaintLogger"); //$NON-NLS-1$

	private TaintLogger() {
	}

	/**
	 * @return the instance
	 */
	public static TaintLogger i() {
		return INSTANCE;
	}

	/**
	 * @return the logger
	 */
	public Logger getLogger() {
		return m_logger;
	}
}
