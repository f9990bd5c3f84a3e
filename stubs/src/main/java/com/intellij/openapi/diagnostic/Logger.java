// Stands in for the IntelliJ platform's com.intellij.openapi.diagnostic.Logger (not served): the IDE
// log, here java.util.logging under the category's class name.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/**
 * A log category.
 */
public class Logger {

	private java.util.logging.Logger m_logger;

	private Logger(String category) {
		m_logger = java.util.logging.Logger.getLogger(category);
	}

	/**
	 * @param category the class naming the category.
	 * @return the logger of the category.
	 */
	public static Logger getInstance(Class<?> category) {
		return new Logger("#" + category.getName()); //$NON-NLS-1$
	}

	/**
	 * @param message logged at information level.
	 */
	public void info(String message) {
		m_logger.info(message);
	}

	/**
	 * @param t logged as an error.
	 */
	public void error(Throwable t) {
		m_logger.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
	}

	/**
	 * @param message logged as an error.
	 * @param t its cause.
	 */
	public void error(String message, Throwable t) {
		m_logger.log(Level.SEVERE, message, t);
	}
}
