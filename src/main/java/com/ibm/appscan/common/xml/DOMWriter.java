/*
 * Builds a DOM document through a cursor over the tree. beginElement adds a child under the
 * current element and moves into it, endElement moves back to its parent, and write serializes the
 * whole document. A null current element means the cursor is at document level, where the next
 * element becomes the root. The file constructors open the output at once, and write closes only a
 * stream the writer opened itself.
 */
package com.ibm.appscan.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML document element by element and writes it to a file or a stream.
 */
public class DOMWriter {

	private Document m_document;
	/**
	 * Null before the first element and after the root ends. setAttribute and endElement need a
	 * current element and fail with a NullPointerException without one.
	 */
	private Element m_current;
	private OutputStream m_out;
	/**
	 * True only when a constructor opened the stream from a file, so write never closes a caller's
	 * stream.
	 */
	private boolean m_closeOut;

	/**
	 * Writes to a file, created (with its folder) at once.
	 * @param directory the folder
	 * @param name the file name
	 * @param builder makes the document
	 * @throws IOException if the file cannot be created
	 */
	public DOMWriter(File directory, String name, DocumentBuilder builder) throws IOException {
		this(new File(directory, name), builder);
	}

	/**
	 * Writes to a file, created (with its folder) at once.
	 * @param file the file
	 * @param builder makes the document
	 * @throws IOException if the file cannot be created
	 */
	public DOMWriter(File file, DocumentBuilder builder) throws IOException {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// FileOutputStream creates or truncates the file here, and it stays open until write runs.
		m_out = new FileOutputStream(file);
		m_closeOut = true;
		m_document = builder.newDocument();
	}

	/**
	 * Writes to a stream, which stays open.
	 * @param out the stream
	 * @param builder makes the document
	 */
	public DOMWriter(OutputStream out, DocumentBuilder builder) {
		m_out = out;
		m_document = builder.newDocument();
	}

	/**
	 * Starts an element inside the current one (or as the root); it becomes the current one.
	 * @param name the element name
	 */
	public void beginElement(String name) {
		Element element = m_document.createElement(name);
		appendNode(element);
		m_current = element;
	}

	/**
	 * Sets an attribute of the current element; a null value sets none.
	 * @param name the attribute name
	 * @param value the value
	 */
	public void setAttribute(String name, String value) {
		if (value != null)
			m_current.setAttribute(name, value);
	}

	/**
	 * Ends the current element; its parent becomes the current one.
	 */
	public void endElement() {
		Node parent = m_current.getParentNode();
		// The root's parent is the Document, not an Element, so ending the root returns the cursor
		// to document level. Begin A, begin B, end, end leaves the cursor null, with A holding B.
		m_current = parent instanceof Element ? (Element) parent : null;
	}

	/**
	 * Adds text to the current element and ends it.
	 * @param text the text; null adds none
	 */
	public void endElement(String text) {
		if (text != null)
			m_current.appendChild(m_document.createTextNode(text));
		endElement();
	}

	/**
	 * @return the document built so far
	 */
	public Document getDocument() {
		return m_document;
	}

	/**
	 * Adds a node (of any document) inside the current element, or as the root.
	 * @param node the node
	 */
	public void appendNode(Node node) {
		// importNode copies the node with its whole subtree, because a DOM node can only be
		// appended to the document that made it. A node of this document is appended as it is, and
		// it moves if it is already placed.
		if (node.getOwnerDocument() != m_document)
			node = m_document.importNode(node, true);
		// At document level the node becomes a child of the document. A document takes only one
		// element child, so the DOM refuses a second root.
		if (m_current == null)
			m_document.appendChild(node);
		else
			m_current.appendChild(node);
	}

	/**
	 * Writes the document; a file is closed afterwards.
	 * @param transformer sets the output format
	 * @throws TransformerException if the document cannot be written
	 */
	public void write(Transformer transformer) throws TransformerException {
		try {
			transformer.transform(new DOMSource(m_document), new StreamResult(m_out));
			// Flushing makes the output reach a caller's stream even though that stream is left
			// open.
			m_out.flush();
			if (m_closeOut)
				m_out.close();
		} catch (IOException e) {
			// A failed flush or close is reported as a TransformerException, so callers handle one
			// kind of error.
			throw new TransformerException(e);
		}
	}
}
