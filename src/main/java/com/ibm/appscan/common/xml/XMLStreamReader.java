package com.ibm.appscan.common.xml;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Wrapper for the StAX XML reader, that provides some XML parsing enhancements.
 */
public abstract class XMLStreamReader implements EventFilter {

	/** The element's value, which may either be <code>null</code> or
	 * character data.
	 */	
	public class ElementValue {
		/**
		 * This shares the filtered reader used by read. getText is valid only while the current
		 * event is a start element. It consumes the element through its end tag, so
		 * process(EndElement) is not called for that element.
		 */
		private XMLEventReader m_reader;
		private ElementValue(XMLEventReader reader) {
    		m_reader = reader;
    	}
		
		public String getText() throws XMLStreamException {
			return m_reader.getElementText();
		}
	}

    private XMLInputFactory m_factory = XMLInputFactory.newInstance();

    /** Constructor to instantiate the factory. */
    protected XMLStreamReader() {

        // For security, disable unreferenced XML features before parsing...
        m_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        m_factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        
        // allow subclasses to do further configuration
        configureFactory(m_factory);
    }
    
    /**
     * Allow subclasses to do further configuration of the factory
     */
    protected void configureFactory(XMLInputFactory factory) {
    }
    
    /** Accept only start and end element events. */
    @Override
    public final boolean accept(XMLEvent event) {
        // Text, comments and other events never reach process; text is only reachable through
        // ElementValue.getText.
        if (!event.isStartElement() && !event.isEndElement()) {
            return false;
        }
        return true;
    }
    
    /** Retrieve an attribute value for the element. */
    protected final String getAttribute(StartElement start, String aname) {
        // The name is looked up with no namespace, so a prefixed attribute is not found and null
        // is returned.
        Attribute a = start.getAttributeByName(new QName(aname));
        return (a == null) ? null : a.getValue();
    }
    
    /** Subclasses should implement this to process a start element. */
    protected boolean process(StartElement start) {
    	return true;
    }
    
    /** Subclasses should implement this to process a start element. */
    protected boolean process(StartElement start, ElementValue value) throws XMLStreamException {
    	// By default this delegates, so a subclass may override either start overload.
    	return process(start);
    }
    
    /** Subclasses should implement this to process an end element. */
    protected boolean process(EndElement end) {
    	return true;
    }

    /** Read the XML stream, passing element events to process until one returns false. */
    protected void read(InputStream is) throws XMLStreamException {
        XMLEventReader reader = null;
        try {
	        reader = m_factory.createFilteredReader(m_factory.createXMLEventReader(is, "UTF-8"), this); //$NON-NLS-1$
	        ElementValue value = new ElementValue(reader);
	        while (reader.hasNext()) {
	            XMLEvent event = reader.nextEvent();
	            // Anything that is not a start element must be an end element, because accept
	            // passes only those two kinds.
	            boolean rc = event.isStartElement() ? process(event.asStartElement(),value) :
	            									  process(event.asEndElement());
	            // Returning false stops reading. The rest of the stream stays unread, but the
	            // reader is still closed.
	            if (!rc) break;
	        }
        }
        finally {
        	if (reader != null)
        		reader.close();
        }
    }
    
}
