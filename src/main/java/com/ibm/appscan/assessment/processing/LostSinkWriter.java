package com.ibm.appscan.assessment.processing;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.common.xml.DOMWriter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * LostSinkWriter 
 * 
 * This writes out lost sinks to an .xml file similar to the assessment file.
 * 
 */
public class LostSinkWriter {

	/**
	 * saveLostSinks 
	 * 
	 * This saves the lost sinks from an assessment to an XML file.
	 * 
	 * @param target. Required.
	 * @param a. Required.
	 * 
	 * @throws AssessmentException
	 */
	public void saveLostSinks(File target, Assessment a) throws AssessmentException {
		// Parser, transformer and I/O failures are each wrapped in AssessmentException, so callers
		// handle a single type.
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			final DocumentBuilder builder = factory.newDocumentBuilder();
			
	        final TransformerFactory transform_factory = TransformerFactory.newInstance();
	        final Transformer transformer = transform_factory.newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
	        // Sets a two-space indent width, which OutputKeys.INDENT alone does not fix.
	        // Apache-derived transformers read this key.
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
	        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes"); //$NON-NLS-1$
	        // The file is placed in target's parent directory under target's name, so target must
	        // include a directory part. getParent() is null for a bare name.
	        final DOMWriter writer = new DOMWriter(new File(target.getParent()), target.getName(), builder);
			writer.beginElement("LostSinks"); //$NON-NLS-1$
			// Only the keys of the lost-sink map are written, one LostSink element per key; the
			// map values are not written.
			for ( String sink : a.getLostSinks().keySet() ){
				writer.beginElement("LostSink"); //$NON-NLS-1$
				writer.endElement(sink);
			}
			writer.endElement();
			writer.write(transformer);
		} catch (ParserConfigurationException e) {
			throw new AssessmentException(e);
		} catch (TransformerConfigurationException tce){
			throw new AssessmentException(tce);
		} catch (IOException e) {
			throw new AssessmentException(e);
		} catch (TransformerException e) {
			throw new AssessmentException(e);
		}
	}
	
}
