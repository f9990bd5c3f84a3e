/*
 * Wraps console input and output: it reads lines, writes text and filters Message output by
 * severity against a log level. The constructor uses the reader and writer of System.console()
 * when one exists and otherwise wraps System.in and System.out; errors start on System.err either
 * way. print(Message) is the single filtering point, and println(Message) and plain print both go
 * through the same flushed writer.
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

public class Console implements IConsole
{
    private ILogManager m_logManager = CommonCLICore.getLogManager();
    private BufferedReader m_in;
    private PrintWriter m_out;
    private OutputStream m_err;
    /**
     * Starts at LIFECYCLE, so until setLogLevel lowers it, only severities of 3 or more reach the
     * output.
     */
    private int m_logLevel = LIFECYCLE;

    /**
     * A message prints when its severity is at least the current level; QUIET is the exception and
     * is sent to the error stream instead.
     */
    public static final int QUIET = 4;
    public static final int LIFECYCLE = 3;
    public static final int WARNING = 2;
    public static final int INFO = 1;
    public static final int DEBUG = 0;

    
    public Console()
    {
        // Cannot guarantee System.console() will not return null;
        // if null, fall back to the standard streams.
        java.io.Console console = System.console();
        if (console == null) 
        {
            setInputSource(System.in);
            setOutputTarget(System.out);
        }
        else 
        {
            m_in = new BufferedReader(console.reader());
            m_out = console.writer();
        }
        m_err = System.err;
    }

    @Override
    public void setInputSource(InputStream in)
    {
        m_in = new BufferedReader(new InputStreamReader(in));
    }

    @Override
    public void setOutputTarget(OutputStream out)
    {
        m_out = new PrintWriter(out);
    }

    @Override
    public void setErrorTarget(OutputStream err)
    {
        m_err = err;
    }

    @Override
    public void setLogLevel(int logLevel)
    {
        m_logLevel = logLevel;
    }
    
    @Override
    public PrintWriter getPrintWriter() {
    	return m_out;
    }

    @Override
    public void print(String message)
    {
        m_out.write(message);
        // Flushed after each write so that text such as a prompt appears at once, before any
        // blocking read.
        m_out.flush();
    }

    @Override
    public void print(Message message)
    {
	    int sev = message.getSeverity();
	    String msg = message.getText();
	
	    try
	    {
	        // QUIET bypasses the level and goes to the error stream as raw bytes. For example, at
	        // the default level 3 a WARNING (2) is dropped; after setLogLevel(INFO), which is 1,
	        // the same WARNING prints.
	        if (sev == Console.QUIET)
	            m_err.write(msg.getBytes());
	        else if (sev >= m_logLevel)
	            this.print(msg);
	    }
	    catch (IOException e)
	    {
	        m_logManager.log(new Message(e));
	    }
    }

    @Override
    public String readInput()
    {
        String input = null;
        try
        {
            // Yields null at end of input, and also when an IOException is logged.
            input = m_in.readLine();
        }
        catch (IOException e)
        {
            m_logManager.log(new Message(e));
        }

        return input;
    }

    @Override
    public void println(String message)
    {
        this.print(message + "\n");
    }

    @Override
    public void println(Message message)
    {
    	// Messages with null text are skipped; the rebuilt message keeps its severity, so the
    	// newline version is filtered the same way.
    	if (message.getText() != null) {
    		this.print(new Message(message.getSeverity(),  message.getText() + "\n"));
    	}
    }

    @Override
    public void close()
    {
        try
        {
            // If closing the reader throws, the exception is logged and the writer is left open.
            if (m_in != null)
                m_in.close();
            if (m_out != null)
                m_out.close();
        }
        catch (IOException e)
        {
            m_logManager.log(new Message(e));
        }
    }
}
