package com.ibm.appscan.common.model;

import com.ibm.appscan.common.logging.Message;

/**
 * Where a job prints what its user should see.
 */
public interface IConsole {

	/**
	 * Prints a line.
	 * @param message the text
	 */
	void println(String message);

	/**
	 * Prints a message on a line, if its severity is shown.
	 * @param message the message
	 */
	void println(Message message);
}
