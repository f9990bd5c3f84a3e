/*
 * Reads an engine message XML file and turns each Message element into an EngineMessage, kept in
 * document order. The base XMLFileReader calls process for each start element, and process routes
 * Message elements to processMessage. processMessage collects the element's attributes, keyed by
 * local name, together with its text, and appends the result to one shared list. getMessages
 * returns that list, which is empty until the base reader has delivered elements.
 */
package com.ibm.appscan.common.model;

import com.ibm.appscan.common.xml.XMLFileReader;
import com.ibm.appscan.common.xml.XMLStreamReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

//{
//  <Messages> 
//    <Message 
//        date_time="09-11 16:32:14" 
//        message_severity="Information" 
//        message_type="File processing info" 
//        source_file="C:\c.pl" 
//        line_number="-1" 
//        throw_source_file="shell32.dll"
//        throw_line_number="1222"
//        missing_classname="Kernel32"
//        current_classname="KernelExtra"
//        >
//    some message text
//    </Message> 
//</Messages>
//}
public class EngineMessageReader extends XMLFileReader
{
	public static final String E_MESSAGES = "Messages"; //$NON-NLS-1$
	public static final String E_MESSAGE = "Message"; //$NON-NLS-1$

	public static final String A_DATE_TIME = "date_time"; //$NON-NLS-1$
	public static final String A_SEVERITY = "message_severity"; //$NON-NLS-1$
	public static final String A_TYPE = "message_type"; //$NON-NLS-1$
	public static final String A_SRCFILE = "source_file"; //$NON-NLS-1$
	public static final String A_LINENUMBER = "line_number"; //$NON-NLS-1$
	public static final String A_THROW_SRCFILE = "throw_source_file"; //$NON-NLS-1$
	public static final String A_THROW_LINENUMBER = "throw_line_number"; //$NON-NLS-1$
	public static final String A_MISSING_CLASSNAME = "missing_classname"; //$NON-NLS-1$
	public static final String A_CURRENT_CLASSNAME = "current_classname"; //$NON-NLS-1$

	/**
	 * Only processMessage fills this list. getMessages hands out this same instance, not a copy.
	 */
	private List<EngineMessage> m_messages;

	public EngineMessageReader(File file)
	{
		super(file);

		m_messages = new ArrayList<EngineMessage>();
	}

	/**
	 * Reads nothing from the root element. Its true result becomes the return value of process,
	 * the same as for every other element.
	 */
	private boolean processMessages(StartElement element)
	{
		return true;
	}

	private void processMessage(StartElement element, XMLStreamReader.ElementValue value)
	{
		// Keys are attribute local names, so any namespace prefix is dropped. A repeated local
		// name keeps the last value seen.
		Map<String, String> attributes = new HashMap<String, String>();

		Iterator<Attribute> iter = element.getAttributes();

		while (iter.hasNext())
		{
			Attribute attr = iter.next();

			attributes.put(attr.getName().getLocalPart(), attr.getValue());
		}

		// If reading the text fails, the exception is printed and the message is still added with
		// null text.
		String text = null;
		try
		{
			text = value.getText();
		}
		catch (XMLStreamException e)
		{
			System.out.println(e);
		}

		m_messages.add(new EngineMessage(attributes, text));
	}

	@Override
	protected boolean process(StartElement element, XMLStreamReader.ElementValue value)
	{
		// Elements named neither Messages nor Message are ignored and also yield true.
		String name = element.getName().getLocalPart();

		if (E_MESSAGES.equals(name))
		{
			return processMessages(element);
		}
		else if (E_MESSAGE.equals(name))
		{
			processMessage(element, value);
		}

		return true;
	}

	public List<EngineMessage> getMessages()
	{
		return m_messages;
	}

}
