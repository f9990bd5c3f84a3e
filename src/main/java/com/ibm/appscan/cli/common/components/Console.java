/*
 * Sends text and messages to an output writer or an error stream, and reads lines from an input
 * reader. The constructor uses the system console's reader and writer when one exists, and
 * otherwise wraps System.in and System.out. Message output is filtered by comparing each message's
 * severity with the current log level, so setLogLevel decides what print(Message) and
 * println(Message) let through.
 */
package com.ibm.appscan.cli.common.components;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Common CLI tool console.
 * 
 */
public class Console implements IConsole {
	private ILogManager m_logManager = CommonCLICore.getLogManager();
	
	/**
	 * Reads whole lines for readInput; replaced by setInputSource.
	 */
	private BufferedReader m_in;
	private PrintWriter m_out;
	private OutputStream m_err;
	/**
	 * Starts at LIFECYCLE, so messages of severity WARNING, INFO or DEBUG are dropped until
	 * setLogLevel lowers the level.
	 */
	private int m_logLevel = LIFECYCLE;
	
	/**
	 * Lower numbers are more verbose: a message is shown when its severity is at or above the
	 * level.
	 */
	public static final int QUIET = 4;
	public static final int LIFECYCLE = 3;
	public static final int WARNING = 2;
	public static final int INFO = 1;
	public static final int DEBUG = 0;
	
	/**
	 *
	 * Constructor.
	 *  
	 */
	public Console()
	{
		// System.console() returns null when input or output is redirected, so the standard
		// streams are used instead.
		java.io.Console console = System.console();
		if( console == null ) {
			setInputSource( System.in );
			setOutputTarget( System.out );
		}
		else
		{
			m_in = new BufferedReader( console.reader() );
			m_out = console.writer();
		}
		m_err = System.err;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#setInputSource(java.io.InputStream)
	 */
	@Override
	public void setInputSource(InputStream in) {
		m_in = new BufferedReader( new InputStreamReader( in ) );
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#setOutputTarget(java.io.OutputStream)
	 */
	@Override
	public void setOutputTarget(OutputStream out) {
		m_out = new PrintWriter( out );
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#setErrorTarget(java.io.OutputStream)
	 */
	@Override
	public void setErrorTarget(OutputStream err) {
		m_err = err;
	}

	/**
	 *
	 * Sets the log level that should be used for the console.
	 * 
	 * @see com.ibm.appscan.cli.common.components.Console#QUIET
	 * @see com.ibm.appscan.cli.common.components.Console#LIFECYCLE
	 * @see com.ibm.appscan.cli.common.components.Console#WARNING
	 * @see com.ibm.appscan.cli.common.components.Console#INFO
	 * @see com.ibm.appscan.cli.common.components.Console#DEBUG
	 *  
	 */
	@Override
	public void setLogLevel(int logLevel)
	{
		m_logLevel = logLevel;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#getPrintWriter()
	 */
	@Override
	public PrintWriter getPrintWriter() {
		return m_out;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#print(java.lang.String)
	 */
	@Override
	public void print(String message) {
		m_out.write( message );
		// Flushing after each write makes prompt text appear before readInput blocks for a reply.
		m_out.flush();
	}
	
	@Override
	public void print(Message message)
	{
		int sev = message.getSeverity();
		String msg = message.getText();

		try
		{
			// A QUIET message goes to the error stream as raw bytes, whatever the log level.
			if (sev == QUIET)
			{
				m_err.write(msg.getBytes());
			} 
			else if (sev >= m_logLevel)
			{
				print(msg);
			}
		} catch (IOException e)
		{
			m_logManager.log(new Message(e));
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#readInput()
	 */
	@Override
	public String readInput() {
		String input = null;
		try {
			// Returns null at end of input; on an IOException the error is logged and null is
			// returned as well.
			input = m_in.readLine();
		} catch (IOException e) {
			m_logManager.log(new Message(e));
		}
		return input;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#println(java.lang.String)
	 */
	@Override
	public void println(String message) {
		print( message + "\n" ); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#println(com.ibm.appscan.common.logging.Message)
	 */
	@Override
	public void println(Message message) {
		// A message with null text is skipped; concatenation would otherwise print the word
		// "null".
		if (message.getText() != null) 
			print(new Message(message.getSeverity(), message.getText() + "\n")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.IConsole#close()
	 */
	@Override
	public void close() {
		// The error stream is left open.
		try {
			if( m_in != null ) {
				m_in.close();
			}
			if( m_out != null ) {
				m_out.close();
			}
		} catch (IOException e) {
			m_logManager.log(new Message(e));
		}
	}
}
