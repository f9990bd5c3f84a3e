package com.hcl.irx.slice.wafl;

import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Base class for the XML documents written into the WAFL generation directory.
 * Subclasses supply the file name, the document content and whether a log4j DOCTYPE is added.
 */
public abstract class WaflXml {

	private File m_xml_file;
	
	/** 
	 *  Constructor 
	 *  <p>
	 *  Establishes where the document will be written: the subclass's file name inside the stager's WAFL generation path.
	 */
	public WaflXml(Stager stager) {
		// getFileName() runs here, before any subclass constructor body, so it must not depend on
		// subclass fields. The overrides shown return constants.
		m_xml_file = new File(stager.getWaflGenPath(), getFileName());
	}

	/**
	 * Returns the file that will be written. Does NOT require the file to exist.
	 */
	public File getXmlFile() {
		return m_xml_file;
	}
	
	/** the subclass hook for the name of the file to be written */
	protected abstract String getFileName();

	
	/**
	 * Builds the document and writes it to the XML file.
	 * <p>
	 * <li>Collects the content from the subclass's writeXml()
	 * <li>Optionally adds the log4j DOCTYPE
	 */
	public void saveXml() throws ParserConfigurationException, TransformerFactoryConfigurationError, IOException, TransformerException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance(); //build the document factory
		Transformer 		   transformer= TransformerFactory.newInstance().newTransformer(); //build the transformer for the document
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder(); //build the document builder
		Document doc = docBuilder.newDocument(); //create the document; IE, what we want to write INTO the file
		// writeXml() must add exactly one root element, since a DOM document allows only one.
		writeXml(doc); //the xml children will be added by "the subclass's" writeXml() method
		
		//the system DOCTYPE points at the log4j DTD under the product root
		if(addDocType()) {
			final DOMImplementation domImpl = doc.getImplementation();
			String doc_type_sys = "file:///" + CommonCore.getDirectoryLocator().getProductRoot();
			doc_type_sys= doc_type_sys.replace('\\', '/');
			final DocumentType doctype = domImpl.createDocumentType("log4j:Configuration", "SYSTEM", doc_type_sys + "walalib/log4j.dtd");
			// Only the system id reaches the output; the DocumentType node itself is never added
			// to doc.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
		}
		
		DOMSource source = new DOMSource(doc);
		Writer writer = null;
		try {
			// Creates or truncates the file, writing in UTF-8. The WAFL
			// generation directory must already exist.
			writer = new OutputStreamWriter(new FileOutputStream(m_xml_file), StandardCharsets.UTF_8);
			StreamResult result = new StreamResult(writer);
			transformer.transform(source, result); //transform the document into m_xml_file via the writer
		} finally {
			// This runs even when transform fails, so a partly written file can remain.
			IOUtil.close(writer);
		}
	}
	
	/** whether saveXml() adds the log4j DOCTYPE to the output */
	protected abstract boolean addDocType();
	
	/** Adds the content to the given document.*/
	protected abstract void writeXml(Document doc) throws DOMException, IOException;
}
