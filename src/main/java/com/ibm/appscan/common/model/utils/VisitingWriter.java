/*
 * Drives a ModelWriter through its three steps in order: open on the work directory, let the scan
 * accept it, then write. XML transformation failures are turned into IOException here.
 */
package com.ibm.appscan.common.model.utils;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.xml.ModelWriter;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * Writes a scan into the work location of a save location with a {@link ModelWriter}.
 */
public class VisitingWriter
{
	private IScan m_scan;
	private SaveLocation m_location;
	private ModelWriter m_writer;

	/**
	 * @param scan the scan to write.
	 * @param location where to write it.
	 * @param writer what writes the files.
	 */
	public VisitingWriter(IScan scan, SaveLocation location, ModelWriter writer)
	{
		m_scan = scan;
		m_location = location;
		m_writer = writer;
	}

	/**
	 * Creates the work location if needed, passes the writer over the scan and writes the files.
	 * 
	 * @param progress the progress to report on, may be null.
	 * @throws IOException if a file cannot be written.
	 */
	public void write(IProgress progress) throws IOException
	{
		File dir = m_location.getWorkLocation();
		// The directory is checked first because mkdirs returns false when the directory already
		// exists. The exception carries only the path.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException(dir.getPath());

		m_writer.open(dir);
		m_scan.accept(m_writer);
		try
		{
			m_writer.write();
		}
		catch (TransformerException e)
		{
			// The cause is kept, so the XML error is not lost.
			throw new IOException(e);
		}
	}
}
