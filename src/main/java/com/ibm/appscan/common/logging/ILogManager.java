package com.ibm.appscan.common.logging;

import java.util.List;

/**
 * Keeps the messages of a run and writes them to a log file.
 */
public interface ILogManager {

	/**
	 * Opens the log file; messages logged before are written then.
	 */
	void init();

	/**
	 * @param msg the message to log
	 */
	void log(Message msg);

	/**
	 * @param e the exception to log
	 */
	void log(Exception e);

	/**
	 * @return every message logged so far
	 */
	List<Message> getMessages();

	/**
	 * Writes out what is buffered.
	 */
	void flush();

	/**
	 * Closes the log file.
	 */
	void close();
}
