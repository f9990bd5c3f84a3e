// Stand-in for com.ibm.appscan.frameworks.util.Messages of the framework-modelling engine (not to
// be had): the handlers' log texts, from the bundle com/ibm/appscan/frameworks/util/messages.properties.
package com.ibm.appscan.frameworks.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the framework handlers.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.appscan.frameworks.util.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key the text's key
	 * @param args the values for the text's {0}, {1}, ...
	 * @return the text with the values filled in, or "!key!" when the bundle lacks the key
	 */
	public static String getString(String key, Object... args) {
		try {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * @param t a throwable
	 * @return its stack trace, starting on a new line
	 */
	public static String getTraceFromException(Throwable t) {
		StringWriter trace = new StringWriter();
		trace.write(System.lineSeparator());
		t.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
