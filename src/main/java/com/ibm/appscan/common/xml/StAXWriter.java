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
 * Closes the OutputStream passed to the constructor when this writer is closed.
 */
public class StAXWriter implements Closeable {

  private XMLEventFactory m_factory = XMLEventFactory.newDefaultFactory();
  private OutputStream m_out;
  private XMLEventWriter m_xml;
  private Deque<String> m_stack = new ArrayDeque<String>();

  public StAXWriter(OutputStream stream) throws XMLStreamException {
    // The event writer and appendFragment(DocumentFragment) both write to this one buffered
    // stream, so their output order depends on flushing m_xml first.
    m_out = new BufferedOutputStream(stream);
    m_xml = XMLOutputFactory.newInstance().createXMLEventWriter(m_out, "UTF-8");
    m_xml.add(m_factory.createStartDocument("UTF-8"));
  }

  public StAXWriter(File file) throws IOException, XMLStreamException {
    this(new FileOutputStream(file));
  }

  public void setAttribute(String name, String value) throws XMLStreamException {
    m_xml.add(m_factory.createAttribute(name, value));
  }

  public String getCurrentElement(){
	  // This is the innermost open element, because push adds to the front. It throws
	  // NoSuchElementException when no element is open.
	  return m_stack.getFirst();
  }
  
  /**
   * Appends an already constructed DocumentFragment as a child of the most recent element added.
   * 
   * @param fragment DocumentFragment to serialize and append.
   * @throws XMLStreamException 
   */
  public void appendFragment(DocumentFragment fragment) throws XMLStreamException{
	  if (fragment == null)
		  return;
	  m_xml.add(m_factory.createIgnorableSpace(" ")); //Tells the writer that the following event is different from what preceded it
	  // Pushes the writer's pending output, including any open start tag, into m_out before the
	  // transformer writes raw bytes to the same stream. Without it the fragment could land ahead
	  // of earlier markup.
	  m_xml.flush();
	  try {
		  Transformer transformer = TransformerFactory.newInstance().newTransformer();
		  transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		  transformer.transform(new DOMSource(fragment), new StreamResult(m_out));
	  } catch (Exception e) {
		  throw new XMLStreamException(e);
	  }
  }
  
  // Input factory that does not resolve external entities or DTDs
  private static XMLInputFactory createInputFactory() {
    XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    return factory;
  }

  private void appendFragment(XMLEventReader reader, boolean doUnescape) throws XMLStreamException {
    try {
      while(reader.hasNext()) {
        XMLEvent event = reader.nextEvent();
        // Start and end document events from the fragment are skipped so that no second XML
        // declaration appears in the middle of this document.
        if (event.isStartDocument() || event.isEndDocument()) continue;
        if (doUnescape && event.isCharacters()) {
          String str = event.asCharacters().getData();
          event = m_factory.createCharacters(StringUtil.unescapeUnicode(str));
        }
        m_xml.add(event);
      }
    }
    finally {
      // A failure while closing is ignored so it cannot hide an exception thrown by the loop.
      // Closing a StAX reader does not close the caller's input stream.
      try { reader.close(); }
      catch(XMLStreamException e) {}
    }
  }

  /**
   * Appends the given XML fragment as a child of the most recent element added.
   *
   * @param input XML fragment (a sequence of <code>Element</code> objects without
   *   root element).
   * @param doUnescape If true, unescape Unicode escape sequences in character data.
   */
  public void appendFragment(InputStream input, boolean doUnescape) throws XMLStreamException {
    if (input != null) appendFragment(createInputFactory().createXMLEventReader(input), doUnescape);
  }

  /**
   * Appends the given XML fragment as a child of the most recent element added.
   * The stream passed in is assumed to have already been converted to a "safe" format and will not be modified.
   * @param input
   * @throws XMLStreamException
   */
  public void appendFragment(InputStream input) throws XMLStreamException {
	  appendFragment(input, false);
  }
  
  /**
   * Appends the given XML fragment as a child of the most recent element added.
   * The string passed in is assumed to have already been converted to a "safe" format and will not be modified.
   * @param input
   * @throws XMLStreamException
   */
  public void appendFragment(String input) throws XMLStreamException {
	  if (input != null){
		  XMLEventReader reader = createInputFactory().createXMLEventReader(new StringReader(input));
		  appendFragment(reader, false);
	  }
  }
  public void insertComment(String comment) throws XMLStreamException {
    m_xml.add(m_factory.createComment(" " + comment + " "));
  }

  public void beginElement(String name) throws XMLStreamException {
    m_xml.add(m_factory.createStartElement("", null, name));
    m_stack.push(name);
  }

  public void endElement() throws XMLStreamException {
    // Throws NoSuchElementException when there are more ends than begins.
    m_xml.add(m_factory.createEndElement("", null, m_stack.pop()));
  }

  public void endElement(String data) throws XMLStreamException {
    // A null value is written as empty text.
    m_xml.add(m_factory.createCharacters(data != null ? data : ""));
    endElement();
  }

  public void flush() throws XMLStreamException {
    m_xml.flush();
  }

  @Override public void close() throws IOException {
    // XMLEventWriter.close does not close the underlying stream, so m_out is closed in finally
    // even when closing the writer fails.
    try { m_xml.close(); }
    catch(XMLStreamException e) { throw new IOException(e); }
    finally { IOUtil.close(m_out); }
  }
}
