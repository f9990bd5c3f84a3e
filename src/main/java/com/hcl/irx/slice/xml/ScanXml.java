/*
 * Describes a one-element XML document: a Scan element marked with state TransformedScan, handed
 * to XmlFileWriter through the two overrides, with file name .scan.
 */
package com.hcl.irx.slice.xml;

import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.common.xml.XmlFileWriter;

import java.io.File;

public class ScanXml extends XmlFileWriter {

	public ScanXml(File output_dir) {
		super(output_dir);
	}
	
	@Override
	protected void writeXml(DOMWriter writer) {
		writer.beginElement("Scan");
		writer.setAttribute("state", "TransformedScan");
		writer.endElement();
	}
	
	@Override
	protected String getFileName() {
		return ".scan";
	}
}
