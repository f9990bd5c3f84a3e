/*
 * Writes an indented tree of elements and attributes, with no text content, as US-ASCII bytes. A
 * stack of open element names gives both the nesting and the indent depth. A flag leaves the
 * newest start tag without its bracket, so attributes can still be added to it. Calls must go in
 * document order: start, attributes, children, end; close() ends whatever is still open.
 */
package com.ibm.appscan.assessment.processing;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLStreamException;

/**
 * Writes assessment XML as plain ASCII: every character above 0x7E and every markup character in
 * a value is written as a character reference (é becomes "&amp;#233;"), which is the form that
 * {@link AssessmentPeeker} reads back.
 */
public class AppScanXmlStreamWriter {

	private Writer m_out;
	/**
	 * Names of the open elements, innermost on top; its size is the indent depth, at two spaces
	 * per level.
	 */
	private Deque<String> m_elements = new ArrayDeque<String>();
	/** True while the last start tag still waits for its closing bracket. */
	private boolean m_startOpen = false;

	/**
	 * @param stream the stream to write to; {@link #close()} closes it
	 */
	public AppScanXmlStreamWriter(OutputStream stream) {
		m_out = new OutputStreamWriter(stream, StandardCharsets.US_ASCII);
	}

	/**
	 * Wraps I/O failures so that every public method reports one exception type.
	 */
	private void write(String text) throws XMLStreamException {
		try {
			m_out.write(text);
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	private void closeStartTag() throws XMLStreamException {
		if (m_startOpen) {
			write(">"); //$NON-NLS-1$
			m_startOpen = false;
		}
	}

	/**
	 * Keeps tab and printable ASCII other than the five markup characters; everything else becomes
	 * a decimal reference. So "A&B" turns into "A&#38;B" and a newline into "&#10;", which XML
	 * attribute normalization would otherwise turn into a space.
	 */
	private static String escape(String value) {
		StringBuilder ret = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' || c > 0x7E || (c < 0x20 && c != '\t')) {
				int code = value.codePointAt(i);
				ret.append("&#").append(code).append(';'); //$NON-NLS-1$
				// A surrogate pair yields one reference for the whole code point, so its low half
				// is skipped: U+1F600 is written once as "&#128512;".
				if (Character.isSupplementaryCodePoint(code))
					i++;
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}

	/**
	 * Writes the XML declaration.
	 * @throws XMLStreamException if writing fails
	 */
	public void writeStartDocument() throws XMLStreamException {
		// The bytes are plain ASCII, which is also valid UTF-8, so the declared encoding matches
		// them.
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
	}

	/**
	 * Opens an element.
	 * @param name the element name
	 * @throws XMLStreamException if writing fails
	 */
	public void writeStartElement(String name) throws XMLStreamException {
		closeStartTag();
		// The indent is taken before the push, so a root starts at column 0 and its child two
		// spaces in.
		write("\n" + "  ".repeat(m_elements.size()) + "<" + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m_elements.push(name);
		m_startOpen = true;
	}

	/**
	 * Adds an attribute to the element just opened. A null value writes nothing, so the attribute
	 * reads back as absent (null).
	 * @param name the attribute name
	 * @param value the value, or null
	 * @throws XMLStreamException if no start tag is open or writing fails
	 */
	public void writeAttribute(String name, String value) throws XMLStreamException {
		if (!m_startOpen)
			throw new XMLStreamException("attribute " + name + " outside a start tag"); //$NON-NLS-1$ //$NON-NLS-2$
		if (value == null)
			return;
		// The name is written as given; only the value is escaped, and since '"' is escaped it
		// cannot end the quoted value early.
		write(" " + name + "=\"" + escape(value) + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Closes the element opened last.
	 * @throws XMLStreamException if no element is open or writing fails
	 */
	public void writeEndElement() throws XMLStreamException {
		if (m_elements.isEmpty())
			throw new XMLStreamException("no open element"); //$NON-NLS-1$
		// Popping first makes the remaining size the parent's depth, which is the indent of the
		// closing tag. Opening a, then b, then ending twice writes "<a>", "  <b/>" and "</a>" on
		// their own lines.
		String name = m_elements.pop();
		if (m_startOpen) {
			write("/>"); //$NON-NLS-1$
			m_startOpen = false;
		} else {
			write("\n" + "  ".repeat(m_elements.size()) + "</" + name + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * Closes the elements still open, then the stream.
	 * @throws XMLStreamException if writing fails
	 */
	public void close() throws XMLStreamException {
		while (!m_elements.isEmpty())
			writeEndElement();
		write("\n"); //$NON-NLS-1$
		try {
			m_out.close();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}
}
