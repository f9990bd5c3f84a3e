package com.ibm.appscan.common.plugin.managers;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

import java.util.List;

/**
 * This interface defines the functionality for a status manager used as part of a plugin implementation.
 */
public interface IStatusManager extends IProgress {
	/**
	 * Get a list of the messages logged so far
	 * @return list of messages
	 */
	List<Message> getMessages();
	/**
	 * Log a single message
	 * @param message
	 */
	void log(Message message);
	/**
	 * Append an array of messages to the log.
	 * If a message type is ERROR, then the status will also be set 
	 * (this assumes that the message has been appropriately localized)
	 * @param messages
	 */
	void logMessages(List<Message> messages);
	/**
	 * Set the current status
	 * @param status localized status string
	 */
	void setStatus(Object status);
	
	/**
	 * Reports the current status. Since setStatus takes an Object, each implementation decides how
	 * that status is rendered.
	 */
	void reportStatus();

}
