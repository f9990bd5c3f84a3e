// Stand-in for the logging helper of the analyzer's shared library (com.ibm.android.analyzer.common.Log),
// which the agent service and its updater call; written on java.util.logging.
package com.ibm.android.analyzer.common;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Tagged log lines to rotating files. {@link #out} also prints the message on the console for
 * the user. Until {@link #init} runs, lines go to the JDK's default console handler.
 */
public final class Log {

	private static final Logger s_logger = Logger.getLogger("com.ibm.android.analyzer.common.Log"); //$NON-NLS-1$
	private static FileHandler s_handler;
	private static String s_logPath;
	private static boolean s_printTagToConsole = true;

	static {
		s_logger.setLevel(Level.ALL);
	}

	private Log() {
	}

	/**
	 * Starts logging to one file without rotation.
	 * @param dir the folder of the log file
	 * @param pattern the file name, a {@link FileHandler} pattern
	 * @param append whether to append to an existing file
	 */
	public static void init(String dir, String pattern, boolean append) {
		init(dir, pattern, append, 0, 1);
	}

	/**
	 * Starts logging to rotating files.
	 * @param dir the folder of the log files
	 * @param pattern the file names, a {@link FileHandler} pattern such as {@code agent.%u.%g.log}
	 * @param append whether to append to an existing file
	 * @param size the size in bytes at which a file is rotated, 0 for no limit
	 * @param count the number of files kept
	 */
	public static synchronized void init(String dir, String pattern, boolean append, int size, int count) {
		String path = new File(dir, pattern).getAbsolutePath();
		try {
			FileHandler handler = new FileHandler(path, size, count, append);
			handler.setFormatter(new LineFormatter());
			handler.setLevel(Level.ALL);
			if (s_handler != null) {
				s_logger.removeHandler(s_handler);
				s_handler.close();
			}
			s_logger.addHandler(handler);
			s_logger.setUseParentHandlers(false);
			s_handler = handler;
			s_logPath = path;
		} catch (IOException e) {
			System.err.println("Cannot open log file " + path + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the path pattern of the log files given to {@link #init}, or null before it
	 */
	public static String getLogPath() {
		return s_logPath;
	}

	/**
	 * @param printTag whether {@link #out} puts the tag before the message on the console
	 */
	public static void setPrintTagToConsole(boolean printTag) {
		s_printTagToConsole = printTag;
	}

	/**
	 * Writes what is buffered to the log file.
	 */
	public static void flushLogs() {
		if (s_handler != null)
			s_handler.flush();
	}

	/**
	 * Prints a message for the user on the console and logs it.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void out(String tag, String msg) {
		System.out.println(s_printTagToConsole ? tag + ": " + msg : msg); //$NON-NLS-1$
		log(Level.INFO, tag, msg, null);
	}

	/**
	 * Logs a trace message.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void t(String tag, String msg) {
		log(Level.FINEST, tag, msg, null);
	}

	/**
	 * Logs a debug message.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void d(String tag, String msg) {
		log(Level.FINE, tag, msg, null);
	}

	/**
	 * Logs an information message.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void i(String tag, String msg) {
		log(Level.INFO, tag, msg, null);
	}

	/**
	 * Logs a warning.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void w(String tag, String msg) {
		log(Level.WARNING, tag, msg, null);
	}

	/**
	 * Logs a warning with its cause.
	 * @param tag the source of the message
	 * @param msg the message
	 * @param t the cause
	 */
	public static void w(String tag, String msg, Throwable t) {
		log(Level.WARNING, tag, msg, t);
	}

	/**
	 * Logs an error.
	 * @param tag the source of the message
	 * @param msg the message
	 */
	public static void e(String tag, String msg) {
		log(Level.SEVERE, tag, msg, null);
	}

	/**
	 * Logs an error with its cause.
	 * @param tag the source of the message
	 * @param msg the message
	 * @param t the cause
	 */
	public static void e(String tag, String msg, Throwable t) {
		log(Level.SEVERE, tag, msg, t);
	}

	private static void log(Level level, String tag, String msg, Throwable t) {
		LogRecord record = new LogRecord(level, tag + ": " + msg); //$NON-NLS-1$
		record.setThrown(t);
		record.setLoggerName(s_logger.getName());
		s_logger.log(record);
	}

	/**
	 * One line per record: time, level, tag and message, then the stack trace if any.
	 */
	private static class LineFormatter extends Formatter {
		@Override
		public String format(LogRecord record) {
			StringBuilder sb = new StringBuilder();
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()))) //$NON-NLS-1$
				.append(' ').append(record.getLevel().getName()).append(' ').append(record.getMessage())
				.append(System.lineSeparator());
			if (record.getThrown() != null) {
				StringWriter sw = new StringWriter();
				record.getThrown().printStackTrace(new PrintWriter(sw));
				sb.append(sw);
			}
			return sb.toString();
		}
	}
}
