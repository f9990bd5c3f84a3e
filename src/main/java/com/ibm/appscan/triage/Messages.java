package com.ibm.appscan.triage;

import com.ibm.appscan.common.MessagesBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The messages.
 * 
 */
public class Messages {

	
	/**
	 * One Messages object per locale, kept for the life of the class; entries are never removed.
	 */
	private static final Map<Locale, Messages> ALL_MESSAGES = new Hashtable<Locale, Messages>();
	
	public String ASSESSMENT;
	public String STATIC_ANALYZER;
	public String NUM_FINDINGS;
	public String NUM_PREV_FINDINGS;
	public String NO_FINDINGS;
	
	public String FIX_GROUPS;
	public String FIX_GROUP;
	public String FIX_GROUP_HELP;
	public String WHAT_IS_A_FIXGROUP;
	public String UNGROUPED;
	public String USE_OF;
	public String IMPL_OF;
	
	public String APPLY_FIX;
	public String DETAILS;
	public String VIEW;
	public String TRACE;
	public String CLOSE;
	public String HELP_RESOLVE;
	public String RESOLVE_VALIDATE;
	public String RESOLVE_IGNORE;
	public String LOCATION;
	public String CALLER;
	
	public String ERR_LOAD_RESULT;
	public String ERR_LOAD_ISSUES;
	
	public String BACK;
	
	public String NAME;
	public String DESCRIPTION;
	public String RESOLUTION;
	
	
	/**
	 * Every public field is filled by reflection from the bundle key of the same name, so a new
	 * public String field needs a matching key. Exceptions are swallowed and leave that field
	 * null.
	 */
	private Messages(Locale locale){
		MessagesBundle bundle = new MessagesBundle("com.ibm.appscan.triage.messages", locale, Messages.class.getClassLoader());
		for (Field f : Messages.class.getDeclaredFields()){
			if (Modifier.isPublic(f.getModifiers())){
				try{
					f.set(this, bundle.getMessage(f.getName()));
				}
				catch (Exception e){ } //ignore	
			}
		}
	}

	/**
	 * Gets the messages for the specified locale.
	 * 
	 * @param locale The locale.
	 * @return The messages.
	 */
	public static Messages get(Locale locale){
		// The lock makes check-and-put atomic so each locale's bundle is loaded once. The read
		// after the block still finds the entry because nothing removes it.
		synchronized(ALL_MESSAGES){
			if (! ALL_MESSAGES.containsKey(locale)){
				ALL_MESSAGES.put(locale, new Messages(locale));
			}
		}
		return ALL_MESSAGES.get(locale);
	}
	
	/**
	 * Applys replacement values to a message, e.g. bind("foo {0}", "bar") --> "foo bar"
	 * 
	 * @param message The message.
	 * @param replacements The replacement values.
	 * @return The string.
	 */
	public static String bind(String message, Object... replacements){
		return MessagesBundle.bind(message, replacements);
	}
	

}
