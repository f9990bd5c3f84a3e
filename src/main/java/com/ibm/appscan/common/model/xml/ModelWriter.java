/*
 * On open, creates a fresh DocumentBuilder and an indenting UTF-8 Transformer, then runs the
 * inherited init and initWriters for the directory. During the visit, subclasses fill documents
 * with these tools, and write serializes what was collected. The tools are fields so the visit and
 * write methods share them, and they are set only once open has run.
 */
package com.ibm.appscan.common.model.xml;

import com.ibm.appscan.common.model.ScanModelVisitor;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * A visitor that writes the scan model as XML files into a directory. It is driven in three
 * steps: {@link #open(File)}, then the scan accepts it, then {@link #write()}.
 */
public abstract class ModelWriter extends ScanModelVisitor
{
	/**
	 * Builds the documents that the writers fill.
	 */
	protected DocumentBuilder m_builder;
	/**
	 * Writes the filled documents out, indented.
	 */
	protected Transformer m_transformer;

	/**
	 * Prepares the XML tools and the writers for the directory.
	 * 
	 * @param directory the directory to write into.
	 * @throws IOException if the XML tools or the writers cannot be made.
	 */
	public final void open(File directory) throws IOException
	{
		try
		{
			// New factories on every open, so reopening the writer replaces both tools.
			m_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			m_transformer = TransformerFactory.newInstance().newTransformer();
			m_transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			m_transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		}
		catch (ParserConfigurationException | TransformerConfigurationException e)
		{
			// Both configuration failures come out as IOException with the cause kept, matching
			// what open declares.
			throw new IOException(e);
		}

		// init runs before initWriters, so the writers are made after the inherited setup for the
		// directory.
		init(directory);
		initWriters(directory);
	}

	/**
	 * Makes the writers for the files in the directory.
	 * 
	 * @param directory the directory to write into.
	 * @throws IOException if a writer cannot be made.
	 */
	protected abstract void initWriters(File directory) throws IOException;

	/**
	 * Writes out what the visit collected.
	 * 
	 * @throws javax.xml.transform.TransformerException if a file cannot be written.
	 */
	public abstract void write() throws javax.xml.transform.TransformerException;
}
