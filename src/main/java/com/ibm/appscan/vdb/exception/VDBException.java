package com.ibm.appscan.vdb.exception;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the vdb exceptions. Its text is the list of detail lines, then the stored cause's
 * message and the top of that cause's stack, not the usual Throwable output.
 */
public class VDBException extends Exception {

	private static final long serialVersionUID = 1L; //$NON-NLS-1$

	private static String STRING_ERROR = "Error:"; //$NON-NLS-1$
	private final int LINES = 25;
	/**
	 * Each detail is printed as one line prefixed with "Error:", in the order it was added.
	 */
	protected ArrayList<ExceptionDetail> exceptionChildren = new ArrayList<ExceptionDetail>();

	private Throwable m_cause;

	private class ExceptionDetail {
		private String m_error = null;
		private ExceptionDetail(String error) {
			m_error = error;
		}
		public String getError() {
			return m_error;
		}
	}

	public VDBException(String error, Object... params) {
		super(new Exception());

		// A fresh Throwable carries the formatted message, so the printed stack starts where this
		// exception was built.
		m_cause = new Throwable(VdbProvider.getString(error, params));
		addExceptionDetail(VdbProvider.getString(error, params));
	}

	/**
	 * Base exception. Do not instantiate
	 * @param cause 
	 * @param error - after localization formattable with variables
	 * @param params - string values to join error string with
	 */
	public VDBException(Throwable cause, String error, Object... params) {
		super(new Exception());

		m_cause = cause;
		addExceptionDetail(VdbProvider.getString(error, params));
	}

	public VDBException(Throwable cause) {
		// cause must be non-null, because toString and getMessageDetail read it. No detail line is
		// added.
		m_cause = cause;
	}

	/**
	 * Add an error detail.
	 * This error will be printed in a list when the string of this exception 
	 * is retrieved.
	 * 
	 * @param error - Detail to add to error
	 * @param params - parameters to substitute into the error 
	 * @return ExceptionDetail incase the caller wants to reference this Detail
	 */
	public VDBException.ExceptionDetail addExceptionDetail(String error, Object... params) {
		ExceptionDetail ed = new ExceptionDetail(VdbProvider.getString(error, params));
		exceptionChildren.add(ed);
		return ed;
	}

	/**
	 * Return information about the error
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(getMessageDetail());

		// Print the top lines of stacktrace
		int counter = 0;
		// Prints at most LINES + 1 = 26 frames, because the count is checked after each frame is
		// appended.
		for (StackTraceElement e : m_cause.getStackTrace()) {
			str.append(VdbProvider.getString("\t\t {0}", e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")")); //$NON-NLS-1$ //$NON-NLS-2$
			str.append(File.separator);
			str.append(System.getProperty("line.separator"));  //$NON-NLS-1$
			counter ++;
			if (counter > LINES) {
				break;
			}
		}
		
		return str.toString();
	}

	/**
	 * Log this exception to the log file
	 */
	public void logException() {
		CommonCore.getLogManager().log(new Message(Message.ERROR,
				this.toString()));
	}

	/**
	 * Construct the error message excluding stack trace
	 * @return
	 */
	private String getMessageDetail() {
  	    StringBuilder str = new StringBuilder(150);
  	    for (ExceptionDetail child : exceptionChildren) {
  	    	str.append(STRING_ERROR + child.getError());
  	    	str.append(System.getProperty("line.separator")); //$NON-NLS-1$
  	    }

  	    if (m_cause.getLocalizedMessage() != null) {
  	    	str.append(m_cause.getLocalizedMessage());
  	    	str.append(System.getProperty("line.separator")); //$NON-NLS-1$
  	    }

  	    return str.toString();    
    }

	/** 
     * Logs this VdbException and its backtrace instead of printing it.
     */
	@Override
	public void printStackTrace () {
		// Writes to the log through logException; nothing goes to standard error.
		logException();
	}

	protected boolean fullInfo() {
		return false; 
	}
}
