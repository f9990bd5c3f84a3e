/*
 * Pairs a message's attribute map with its text. Both are stored and returned exactly as given, so
 * the map is shared with whoever built the message.
 */
package com.ibm.appscan.common.model;

import java.util.Map;

/**
 * One message written by the analysis engine, as read by {@link EngineMessageReader}: its
 * attributes keyed by name, and its text.
 */
public class EngineMessage
{
	private Map<String, String> m_attributes;
	private String m_text;

	/**
	 * @param attributes the attributes of the message, keyed by name.
	 * @param text the text of the message, may be null.
	 */
	public EngineMessage(Map<String, String> attributes, String text)
	{
		m_attributes = attributes;
		m_text = text;
	}

	/**
	 * @return the attributes of the message, keyed by name.
	 */
	public Map<String, String> getAttributes()
	{
		return m_attributes;
	}

	/**
	 * @return the text of the message, may be null.
	 */
	public String getText()
	{
		return m_text;
	}
}
