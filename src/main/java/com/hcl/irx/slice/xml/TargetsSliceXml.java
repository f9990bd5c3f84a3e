/*
 * Writes the targets XML: a Targets root holding a single directory Target whose path and working
 * directory are both the current directory, under file name .targets.
 */
package com.hcl.irx.slice.xml;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.common.xml.XmlFileWriter;

import java.io.File;

public class TargetsSliceXml extends XmlFileWriter {

	////////
	// constructor
	
	public TargetsSliceXml(File output_xml) {
		super(output_xml);
	}
	
	@Override
	protected void writeXml(DOMWriter writer) {
		writer.beginElement("Targets"); //$NON-NLS-1$
		{
			writer.beginElement("Target"); //$NON-NLS-1$
			{
				writer.setAttribute("dir", "true"); //$NON-NLS-1$
				writer.setAttribute("path", "./"); //$NON-NLS-1$
				writer.setAttribute("working_directory", "./"); //$NON-NLS-1$
			}
			writer.endElement(); // Target
		}
		writer.endElement(); // Targets
	}

	@Override
	protected String getFileName() {
		return ".targets"; //$NON-NLS-1$
	}
}
