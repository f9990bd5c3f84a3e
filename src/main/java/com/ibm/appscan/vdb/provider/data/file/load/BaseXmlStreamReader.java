/*
 * Event-driven XML reading: read pulls events and sends start tags to the two-argument process,
 * which by default falls through to the one-argument one, and every other event to the end-tag
 * process, stopping when one returns false. Subclasses override process, and nested handlers that
 * share one reader resume where another stopped.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public abstract class BaseXmlStreamReader implements EventFilter {
	
	public class ElementValue {
		private XMLEventReader m_reader;
		private ElementValue(XMLEventReader reader) {
			m_reader = reader;
		}
		public String getText() throws XMLStreamException {
			return m_reader.getElementText();
		}
	}

	/**
	 * Used as the filter of the event reader, so only start and end tags reach read; any other
	 * event would fail the asEndElement cast in read.
	 */
	public final boolean accept(XMLEvent event) {
		if (event.isStartElement() || event.isEndElement()) return true;
		return false;
	}
	
	protected final String getAttribute(StartElement element, String name) {
		Attribute attr = element.getAttributeByName(new QName(name));
		return attr == null ? null : attr.getValue();
	}

	protected boolean process(StartElement element) { return true; }
	protected boolean process(StartElement element, ElementValue ev) throws XMLStreamException { return process(element); }
	protected boolean process(EndElement element) { return true; }
	
	protected void read(XMLEventReader reader) throws XMLStreamException {
		ElementValue ev = new ElementValue(reader);
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			boolean cont = event.isStartElement() ?
					process(event.asStartElement(), ev) : process(event.asEndElement());
			if (!cont) {
				return;
			}
		}
	}
	
}
