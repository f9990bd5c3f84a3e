package com.ibm.appscan.common.logging;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Every non-blank message is kept in memory; file output depends on state: writer open (write
 * now), backlog present (hold until init), or neither after init has run (send to fallbackLog).
 */
public abstract class LogManager implements ILogManager
{
	private List<Message> m_messages = new ArrayList<Message>();
	private PrintWriter m_out = null;
	private List<Message> m_backlog = new ArrayList<Message>();

	/**
	 * Initializes the LogManager so it is ready to write to a file.  This must be called before the first call to {@link #log(Message)}.  It is safe to log messages that have been generated before the call to {@code init} or without a call to {@code init} at all.  They will simply be recorded on an in-memory backlog to be written the next time a call to {@code init} succeeds.
	 */
	public final synchronized void init()
	{
		if (m_out != null)
			return;

		File log = getLogFile();
		// Returning here skips the finally block, so the backlog survives and a later init can
		// still write it.
		if (log == null)
			return;

		log.getParentFile().mkdirs();

		try
		{
			// Opens in append mode so earlier content is kept; the dashed line marks where this
			// session starts.
			m_out = new PrintWriter(new BufferedWriter(new FileWriter(log, true)));

			m_out.println("--------------------------------------------------");

			if (m_backlog != null)
			{
				for (Message message : m_backlog)
					message.printTo(m_out);
			}
		}
		catch (IOException e)
		{
			fallbackLog(new Message(e));
		}
		finally
		{
			// Runs on success and on IOException alike, so after a failed open, later messages go
			// to fallbackLog instead of piling up.
			m_backlog = null;
		}
	}

	/**
	 * Logs a message.  This will be recorded to an in-memory List of all messages and possibly output to a file.  It is safe to pass a message with null or empty text to this method.  Such messages will be ignored.
	 * @param msg the message to log
	 */
	@SuppressSecurityTrace
	public final void log(Message msg)
	{
		String text = msg.getText();

		if (text == null || text.trim().isEmpty())
			return;

		synchronized (this)
		{
			// Recorded even when no file or fallback receives the message.
			m_messages.add(msg);

			if (m_out != null)
			{
				msg.printTo(m_out);
			}
			else if (m_backlog != null)
			{
				m_backlog.add(msg);
			}
			else
			{
				fallbackLog(msg);
			}
		}
	}

	/**
	 * Logs an exception by converting it to a message and logging that.
	 * @param e the exception to log
	 */
	public void log(Exception e)
	{
		log(new Message(e));
	}

	/**
	 * @return all messages that have been logged.
	 */
	public final List<Message> getMessages()
	{
		// This is the same list log appends to, not a snapshot.
		return m_messages;
	}

	/**
	 * Empties any buffers used when writing logs to the file.
	 */
	public final synchronized void flush()
	{
		if (m_out != null)
			m_out.flush();
	}

	/**
	 * Closes the PrintWriter and any other resources opened for outputting the logs.  Subsequent calls to {@link #log(Message)} will put messages onto the backlog.
	 */
	public final synchronized void close()
	{
		IOUtil.close(m_out);
		m_out = null;

		// A fresh backlog holds messages logged after close until the next successful init.
		m_backlog = new ArrayList<Message>();
	}

	/**
	 * Returns the file to output log content to.
	 * @return the file to output log content to
	 */
	public abstract File getLogFile();

	/**
	 * Performs a "fallback" logging mechanism in the event that logging to the normal log file is not possible.
	 * @param msg the message to log
	 */
	protected abstract void fallbackLog(Message msg);
}
