package com.ibm.appscan.common.logging;

import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * A logged entry with a severity, timestamp and text, plus an optional throwable, help ID and
 * source location.
 */
public class Message
{
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int TRACE = 3;
	public static final int ERROR = 4;

	/**
	 * Indexed by severity - 1, so this order must match the constants above.
	 */
	public static final String[] SEV_STRINGS = new String[]{
		"INFO",
		"WARNING",
		"TRACE",
		"ERROR"
	};

	/**
	 * An inner (non-static) class, so an instance needs an enclosing Message to be created.
	 */
	public final class MessageSource
	{
		public static final int UNKNOWN = 0;

		private String m_targetPath = null;

		private String m_buildInfoKey = null;

		private String m_filePath = null;
		/**
		 * UNKNOWN is 0; getConciseSource appends a line number only when it is above 0.
		 */
		private int m_line = MessageSource.UNKNOWN;

		public MessageSource(String targetPath, String buildInfoKey)
		{
			m_targetPath = targetPath;
			m_buildInfoKey = buildInfoKey;
		}

		public MessageSource(String targetPath, String filePath, int line)
		{
			m_targetPath = targetPath;
			m_filePath = filePath;
			m_line = line;
		}

		public MessageSource(String targetPath, String buildInfoKey, String filePath, int line)
		{
			m_targetPath = targetPath;

			m_buildInfoKey = buildInfoKey;

			m_filePath = filePath;
			m_line = line;
		}
	}


	private int m_severity = INFO;
	private Date m_timestamp;
	private String m_text;

	private String m_helpID = null;

	private MessageSource m_source = null;

	private Throwable m_throwable = null;

	public Message(int severity, String text)
	{
		this(severity, new Date(), text);
	}

	public Message(int severity, Date timestamp, String text)
	{
		// Any other value, including out-of-range ones, stays INFO, so SEV_STRINGS[severity - 1]
		// is always in range.
		if (severity == WARNING || severity == ERROR || severity == TRACE)
			m_severity = severity;

		m_timestamp = timestamp;
		m_text = text;
	}

	public Message(Throwable throwable)
	{
		// Falls back to the class name so the text is never null and log does not drop the
		// message.
		this(throwable.getMessage() == null ? throwable.getClass().getName() : throwable.getMessage(), throwable);
	}

	public Message(String text, Throwable throwable)
	{
		this(ERROR, text);
		m_throwable = throwable;
	}

	/**
	 * Returns the severity of the message: {@link #INFO}, {@link #WARNING}, {@link #TRACE}, or {@link #ERROR}
	 * @return the severity of the message
	 */
	public int getSeverity()
	{
		return m_severity;
	}

	/**
	 * Returns the time and date that this message occurred
	 * @return the time and date that this message occurred
	 */
	public Date getTimestamp()
	{
		return m_timestamp;
	}

	/**
	 * Returns the text of the message
	 * @return the text of the message
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Returns the exception relating to this message
	 * @return the exception relating to this message
	 */
	public Throwable getThrowable()
	{
		return m_throwable;
	}

	/**
	 * Returns the stack trace of the exception relating to this message
	 * @return the stack trace of the exception relating to this message
	 */
	public StackTraceElement[] getStackTrace()
	{
		if (m_throwable == null)
			return null;

		return getThrowable().getStackTrace();
	}

	/**
	 * Sets the ID of the help page associated with this message extending beyond where this helper utility class can deal with it
	 * @param helpID the help ID
	 */
	public void setHelpID(String helpID)
	{
		m_helpID = helpID;
	}

	/**
	 * Returns the ID of the help page associated with this message extending beyond where this helper utility class can deal with it
	 * @return the help ID
	 */
	public String getHelpID()
	{
		return m_helpID;
	}

	/**
	 * Sets where the message came from
	 * @param source message source
	 */
	public void setMessageSource(MessageSource source)
	{
		m_source = source;
	}

    /**
	 * @return the target path the message came from or null if not set
	 */
    public String getTargetPath()
    {
        return m_source == null ? null : m_source.m_targetPath;
    }

	/**
	 * @return the build info key the message came from or null if not set
	 */
	public String getBuildInfoKey()
	{
        return m_source == null ? null : m_source.m_buildInfoKey;
	}

    /**
	 * @return the file path the message came from or null if not set
	 */
    public String getFilePath()
    {
        return m_source == null ? null : m_source.m_filePath;
	}

	/**
	 * @return the line number the message came from or {@link MessageSource#UNKNOWN} if not set
	 */
	public int getLine()
	{
        return m_source == null ? MessageSource.UNKNOWN : m_source.m_line;
	}

	/**
	 * Prefers file path plus line, else target path. Example: "a/B.java" at line 12 gives "
	 * a/B.java:12". The leading space joins it onto the first line; the result is empty when
	 * neither is set.
	 */
	protected String getConciseSource()
	{
		String filePath = getFilePath();
		if (filePath == null)
			filePath = getTargetPath();
		else
		{
			int line = getLine();
			if (line > 0)
				filePath += ":" + line;
		}

		return filePath == null ? "" : " " + filePath;
	}

	private String firstLine()
	{
		return m_timestamp + " " + SEV_STRINGS[m_severity - 1] + getConciseSource();
	}

	/**
	 * Returns the text to be printed to a file in the following format: <blockquote><pre>
	 * {@link #getTimestamp()} {@link #getSeverity()} {@link #getFilePath()}:{@link #getLine()}
	 * {@link #getText()}
	 * </pre></blockquote>
	 * @return the text to be printed to a file
	 */
	public String toString()
	{
		return firstLine() + System.getProperty("line.separator") + m_text;
	}

	/**
	 * Prints this message to the given {@code PrintWriter} in the following format: <blockquote><pre>
	 * {@link #getTimestamp()} {@link #getSeverity()} {@link #getFilePath()}:{@link #getLine()}
	 * 0..* subclass extra content...
	 * {@link #getText()}
	 * {@link #getStackTrace()} (if applicable)
	 * [blank line]
	 * </pre></blockquote>
	 * @param out the writer with a file to print to
	 */
	@SuppressSecurityTrace
	public void printTo(PrintWriter out)
	{
		out.println(firstLine());

		printExtra(out);

		// printStackTrace already starts with the class name and message, so the text is printed
		// only when it adds something.
		if (m_throwable == null || (!m_text.equals(m_throwable.getClass().getName()) && !m_text.equals(m_throwable.getMessage())))
			out.println(m_text);

		if (m_throwable != null)
			m_throwable.printStackTrace(out);

		out.println();
		// Flushed per message so each entry reaches the file despite the buffered writer.
		out.flush();
	}

	/**
	 * Override to print stuff between the time and date and {@link #getText()}.
	 * @param out
	 */
	protected void printExtra(PrintWriter out)
	{
	}

	/**
	 * Returns JSON representing this message.
	 * @return JSON for the superclass portions of this message
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject ret = new JSONObject();

		// Subclass keys go in first, so the base keys put below take precedence when names clash.
		addExtraJsonParts(ret);

		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		//Local time zone
		SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

		try
		{
			//UTC wall-clock time read back as local time
			ret.put("timestamp", dateFormatLocal.parse(dateFormatGmt.format(getTimestamp()))); //$NON-NLS-1$
		}
		catch (ParseException e)
		{
			// Wrapped so callers handle only JSONException.
			throw new JSONException(e);
		}

		ret.put("severity", SEV_STRINGS[getSeverity() - 1]); //$NON-NLS-1$

		// The stored value keeps the leading space from getConciseSource.
		if (getConciseSource() != null && getConciseSource().length() > 0)
			ret.put("source", getConciseSource()); //$NON-NLS-1$

		if (getThrowable() == null || (!getText().equals(getThrowable().getClass().getName()) && !getText().equals(getThrowable().getMessage())))
			ret.put("message", getText()); //$NON-NLS-1$

		if (getThrowable() != null)
		{
			// One string per stack frame, since JSON holds no Java objects.
			JSONArray trace = new JSONArray();
			for (StackTraceElement element : getStackTrace())
				trace.put(element.toString());
			ret.put("trace", trace); //$NON-NLS-1$
		}

		return ret;
	}

	/**
	 * Override to add extra key/value pairs in the JSON object.
	 * @param obj
	 */
	protected void addExtraJsonParts(JSONObject obj) throws JSONException
	{
	}
}
