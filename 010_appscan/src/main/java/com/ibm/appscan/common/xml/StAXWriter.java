package com.ibm.appscan.common.xml;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DocumentFragment;

/**
 * StAX writer class that wraps the {@link XMLEventWriter} that can be used
 * to repair and insert data in an XML document by appending one XML document
 * to another. This class does not fully support namespaces.
 */
public class StAXWriter implements Closeable {
	
	private XMLEventFactory m_factory = XMLEventFactory.newInstance();
	private OutputStream m_out;
	private XMLEventWriter m_xml;
	/**
	 * Names of open elements. Every endElement pops one, so calls must pair with beginElement. An
	 * extra endElement throws NoSuchElementException.
	 */
	private Deque<String> m_stack = new ArrayDeque<String>();
	
	/**
	 * Construct the StAX writer, given the output stream.
	 */
	public StAXWriter(OutputStream os) throws XMLStreamException {
		// This one buffered stream is shared by the event writer and by the DOM transformer in
		// appendFragment. The writer must be flushed before anything else writes to it.
		m_out = new BufferedOutputStream(os);
		m_xml = XMLOutputFactory.newInstance().createXMLEventWriter(m_out, "UTF-8"); //$NON-NLS-1$
		// The declaration is written once here, so appended fragments must not bring their own.
		m_xml.add(m_factory.createStartDocument("UTF-8")); //$NON-NLS-1$
	}

	/**
	 * Construct the StAX writer, given the file to write.
	 */
	public StAXWriter(File file) throws IOException, XMLStreamException {
		this(new FileOutputStream(file));
	}
	
	/**
	 * Appends an XML attribute to the element.
	 */
	public void setAttribute(String name, String value) throws XMLStreamException {
		m_xml.add(m_factory.createAttribute(name, value));
	}

	/**
	 * Appends the data contained in a DOM document fragment to this doc.
	 */
	public void appendFragment(DocumentFragment domfrag) throws XMLStreamException {
		// A null fragment writes nothing, not even the separating space.
		if (domfrag == null) {
			return;
		}
		
		//Add whitespace to remove collision w/previous attribute
		m_xml.add(m_factory.createIgnorableSpace(" ")); //$NON-NLS-1$

		//Flush the writer
		m_xml.flush();
		
		//Use the DOM transformer to copy directly onto the output stream
		try {
			// The transformer writes straight to m_out, bypassing the event writer. The fragment's
			// content is never tracked on m_stack.
			Transformer transf = TransformerFactory.newInstance().newTransformer();
			// Without this, a second XML declaration would be written in the middle of the
			// document.
			transf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transf.transform(new DOMSource(domfrag), new StreamResult(m_out));
		}
		catch (Exception e) {
			throw new XMLStreamException(e);
		}
	}
	
	/**
	 * Appends the data contained in an XML reader to this document.
	 * If doUntagAND is set, character data is passed through
	 * {@link StringUtil#unescapeUnicode(String)} before it is written.
	 */
	private void appendFragment(XMLEventReader xml, boolean doUntagAND) throws XMLStreamException {
		try {
			while (xml.hasNext()){
				XMLEvent event = xml.nextEvent();
				// The appended document's start and end events are dropped. This keeps its
				// declaration out and leaves this document open.
				if (!event.isStartDocument() && !event.isEndDocument()) {
					if (doUntagAND && event.isCharacters()) {
						String data = event.asCharacters().getData();
						String untagged = StringUtil.unescapeUnicode(data);
						event = m_factory.createCharacters(untagged);
					}
					m_xml.add(event);
				}
			}
		}
		finally {
			// Close errors are ignored so they cannot hide an exception from the loop. Closing the
			// reader leaves the caller's input stream open.
			try { xml.close(); } catch (XMLStreamException e) {}
		}
	}
	
	/**
	 * Appends the data contained in an input stream to this document.
	 * If doUntagAND is set, character data is passed through
	 * {@link StringUtil#unescapeUnicode(String)} before it is written.
	 */
	public void appendFragment(InputStream is, boolean doUntagAND) throws XMLStreamException {
		if (is != null) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities and DTDs are disabled for appended input, matching the string
			// overload.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			appendFragment(factory.createXMLEventReader(is), doUntagAND);
		}
	}

	/**
	 * Appends the data contained in an input stream to this document.
	 */
	public void appendFragment(InputStream is) throws XMLStreamException{
		appendFragment(is, false);
	}
	
	/**
	 * Appends the data contained in a string to this document.
	 */
	public void appendFragment(String xml) throws XMLStreamException{
		if (xml != null) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			appendFragment(factory.createXMLEventReader(new StringReader(xml)), false);
		}
	}
	
	/**
	 * Insert an XML comment.
	 */
	public void insertComment(String comment) throws XMLStreamException {
		m_xml.add(m_factory.createComment(" " + comment + " ")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Begin writing out a new element.
	 */
	public void beginElement(String element) throws XMLStreamException {
		m_xml.add(m_factory.createStartElement("", null, element)); //$NON-NLS-1$
		m_stack.push(element);
	}

	/**
	 * Complete writing the current element.
	 */
	public void endElement() throws XMLStreamException {
		// The element is closed with an empty prefix and no namespace, mirroring beginElement.
		m_xml.add(m_factory.createEndElement("", null, m_stack.pop())); //$NON-NLS-1$
	}

	/**
	 * Complete writing the current element, with the specified data.
	 */
	public void endElement(String data) throws XMLStreamException {
		m_xml.add(m_factory.createCharacters(data));
		endElement();
	}
	
	/**
	 * Flush unwritten data down.
	 */
	public void flush() throws XMLStreamException {
		m_xml.flush();
	}
	
	/**
	 * Close the writer.
	 */
	@Override
	public void close() throws IOException {
		try {
			m_xml.close();
		}
		catch (XMLStreamException e) {
			throw new IOException(e);
		}
		finally {
			// This runs even when closing the event writer throws, so the file handle is always
			// released.
			IOUtil.close(m_out);
		}
	}

}
