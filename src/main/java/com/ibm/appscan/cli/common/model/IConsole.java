/*
 * Console contract for the CLI. It extends the common console with replaceable input, output and
 * error streams, printing of plain strings and Message objects, reading of input, and a log level.
 */
package com.ibm.appscan.cli.common.model;

import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public interface IConsole extends com.ibm.appscan.common.model.IConsole {
	void setInputSource(InputStream inputSource);
	
	void setOutputTarget(OutputStream outputTarget);
	
	void setErrorTarget(OutputStream errorTarget);
	
	PrintWriter getPrintWriter();
	
	/**
	 * Only print(String) carries the SuppressSecurityTrace annotation.
	 */
	@SuppressSecurityTrace
	void print(String message);
	
	void print(Message message);
	
	String readInput();
	
	void println(String message);
	
	void println(Message message);
	
	void close();
	
	void setLogLevel(int logLevel);
}
