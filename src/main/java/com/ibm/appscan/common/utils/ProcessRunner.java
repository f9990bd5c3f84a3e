package com.ibm.appscan.common.utils;

import com.ibm.security.annotation.ValidatorMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class ProcessRunner {
	
	private static String WINDOWS_ESCAPE = "^"; //$NON-NLS-1$
	private static String UNIX_ESCAPE = "\\"; //$NON-NLS-1$
	public static final int OK = 0;
	
	/** 
	 * Handle input and error streams output from the command.  Can be overridden, or simply
	 * directed to a more specific handling method.
	 * 
	 * If null is passed as the output handler, the output is consumed by a new StreamHandler
	 * that does nothing. If null is passed as the error handler, the error stream is merged
	 * into the output stream.
	 */
	public static class StreamHandler implements Runnable {
		private BufferedReader m_reader = null;
		private IOException m_exception = null;
		
		//Assuming that redirection will be done before this runnable is started...
		private void setReader(BufferedReader reader) {
			m_reader = reader;
		}
		
		/** 
		 * Perform input or error handling of the whole reader here, as opposed to
		 * processing the output line by line.
		 * 
		 * @param reader - the reader to handle (input or error)
		 * @return true if the reader was handled by this method, false otherwise
		 * 
		 * @throws IOException
		 */
		protected boolean handle(BufferedReader reader) throws IOException {
			return false;
		}
		
		/**
		 * Perform input or error line handling here. Default behavior is to do nothing.
		 * @param line - the line of output
		 */
		protected void handle(String line) {};
		
		@Override
		public final void run() {
			try {
				// A subclass that consumes the whole reader returns true and gets no line
				// callbacks. Otherwise every line goes to handle(String), and the base class just
				// drains the stream.
				if(!handle(m_reader)) {
					String line = null;
					while((line = m_reader.readLine()) != null) {
						handle(line);
					}
				}
			} catch (IOException e) {
				// A read failure is kept for getException instead of ending the thread with an
				// exception.
				m_exception = e;
			}
		}
		
		public final IOException getException() {
			return m_exception;
		}
	}

	private ProcessBuilder m_builder;

	/**
	 * Create a runner with the specified command and arguments.  Constructor will attempt to
	 * properly escape each argument.
	 * @param args
	 */
	public ProcessRunner(String...args)
	{
		m_builder = createBuilder(args);
	}
	
	public ProcessRunner(List<String> args) {
		m_builder = createBuilder(args.toArray(new String[args.size()]));
	}
	
	
	@ValidatorMethod
	private ProcessBuilder createBuilder(String... args) {
		String[] real_args = new String[args.length];
		int outIndex = 0;
		for(String arg : args) {
			StringBuilder escaped = new StringBuilder();
			for(char c : arg.toCharArray()) {
				// On Windows each unsafe character gets the escape in front of it: "a&b" becomes
				// "a^&b". On Unix no shell reads the arguments, so they are passed as they are.
				if(c != '-' && SystemUtil.isWindows() && isUnsafeCharacter(c))
					escaped.append(getEscapeCharacter());
				escaped.append(c);
			}
			
			real_args[outIndex] = escaped.toString();
			outIndex++;
		}
		return new ProcessBuilder(real_args);
	}
	
	private boolean isUnsafeCharacter(char c) {
		if (c == '&' 
				|| c == '|' || (!SystemUtil.isWindows() && c == ';' )) { 
				return true;
		}
		else {
			return false;
		}
	}
	
	private String getEscapeCharacter() {
		if(SystemUtil.isWindows()) {
			return WINDOWS_ESCAPE;
		} else {
			return UNIX_ESCAPE;
		}
	}
	
	public void setDirectory(File directory) {
		m_builder.directory(directory);
	}
	
	public Map<String,String> environment() {
		return m_builder.environment();
	}
	
	public int exec(StreamHandler outputHandler, StreamHandler errorHandler) throws IOException, InterruptedException {
		// With no error handler, stderr is merged into stdout so a single reader drains both.
		m_builder.redirectErrorStream(errorHandler == null);
		Process process = m_builder.start();
		
		if(outputHandler == null) {
			outputHandler = new StreamHandler();
		}
		
		outputHandler.setReader(new BufferedReader(new InputStreamReader(process.getInputStream())));
		// Each handler reads on its own thread, so output is consumed while waitFor blocks.
		// waitFor does not wait for these threads, so a handler may still be running after exec
		// returns.
		new Thread(outputHandler).start();
		
		if(errorHandler != null) {
			errorHandler.setReader(new BufferedReader(new InputStreamReader(process.getErrorStream())));
			new Thread(errorHandler).start();
		}
		
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			// The child is killed so it does not outlive an interrupted wait.
			process.destroy();
			throw e;
		}
	}
	
	public int run(StreamHandler outputHandler, StreamHandler errorHandler) throws IOException {
		try {
			return exec(outputHandler, errorHandler);
		} catch (InterruptedException e) {
			// Set the status of the current thread as interrupted, then continue
			Thread.currentThread().interrupt();
			// -1 marks an interrupted wait. The interrupt flag is restored so callers can still
			// detect it.
			return -1;
		}
	}
	
	public int run(StreamHandler outputHandler) throws IOException {
		return run(outputHandler, null);
	}
	
}
