/*
 * Serializes exclusion lists to the XML file that Loader.loadXML parses. Each overload calls init
 * for a fresh DocumentBuilder and an indenting Transformer, opens a DOMWriter on the target file,
 * nests begin and end calls into the Exclusions tree, then writes it through the Transformer. The
 * BaseExclusion overload writes the merged and sorted lists of an exclusion to its own file. The
 * Set overload writes whatever sets Loader passes to the given file.
 */
package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.xml.DOMWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * Writes an Exclusions root with packages, classes, methods and nonclassfunctions sections. Each
 * entry carries its name as an attribute.
 */
public class ExclusionWriter {
	/**
	 * Both fields are replaced by init on every write, so one writer can serve several files.
	 */
	private DocumentBuilder m_builder;
	private Transformer m_transformer;
	
	
	/**
	 * Packages come from the merged map, in which getPackages has dropped any entry whose prefix
	 * is already present: a.b and a.b.c are written as a.b alone. The class, method and
	 * non-class-function lists are already sorted by their getters.
	 */
	public void writeExclusion(BaseExclusion ex) throws ExclusionException{
		// The lists are built first: building them may read this same file (Loader), and the
		// DOMWriter creates the file as soon as it is constructed.
		ex.getPackages();
		ex.getClasses();
		ex.getMethods();
		ex.getNonClassFunctions();
		DOMWriter writer;
		try {
			init();
			writer = new DOMWriter(ex.getFile(), m_builder);	
		} catch (IOException e) {
			throw new ExclusionException(e);
		} 
			
		// Element names and the single name attribute must stay as Loader.loadXML expects them:
		// package, class, method, nonclassfunction.
		writer.beginElement("Exclusions");
			writer.beginElement("packages");
			// The map's keys have no order, so they are sorted to keep the file stable between
			// runs.
			ArrayList<String> packs = new ArrayList<String>(ex.getPackages().keySet());
			Collections.sort(packs);
			for(String pack: packs){
				writer.beginElement("package");
				writer.setAttribute("name", pack);
				writer.endElement();
			}
			writer.endElement();
			
			writer.beginElement("classes");
			for(String clazz: ex.getClasses()){
				writer.beginElement("class");
				writer.setAttribute("name", clazz);
				writer.endElement();
			}
			writer.endElement();
		
			writer.beginElement("methods");
			for(String method: ex.getMethods()){
				writer.beginElement("method");
				writer.setAttribute("name", method);
				writer.endElement();
			}
			writer.endElement();
			
			// Non-class functions get their own section, so a reload keeps them apart from methods.
			writer.beginElement("nonclassfunctions");
			for(String method: ex.getNonClassFunctions()){
				writer.beginElement("nonclassfunction");
				writer.setAttribute("name", method);
				writer.endElement();
			}
			writer.endElement();
			
		writer.endElement();
		try {
			writer.write(m_transformer);
		} catch (TransformerException e) {
			throw new ExclusionException(e);
		}
	}
	
	/**
	 * Entries go out in the sets' own iteration order, unsorted; an empty set yields an empty
	 * section.
	 */
	public void writeExclusion(Set<String> packages, Set<String> classes, Set<String> methods, Set<String> nonClassFunctions, File f) throws ExclusionException{
		DOMWriter writer;
		try {
			init();
			writer = new DOMWriter(f, m_builder);	
		} catch (IOException e) {
			throw new ExclusionException(e);
		} 
		
		
		writer.beginElement("Exclusions");
		writer.beginElement("packages");
		for(String pack: packages){
			writer.beginElement("package");
			writer.setAttribute("name", pack);
			writer.endElement();
		}
		writer.endElement();
		
		writer.beginElement("classes");
		for(String clazz: classes){
			writer.beginElement("class");
			writer.setAttribute("name", clazz);
			writer.endElement();
		}
		writer.endElement();
	
		writer.beginElement("methods");
		for(String method: methods){
			writer.beginElement("method");
			writer.setAttribute("name", method);
			writer.endElement();
		}
		writer.endElement();
		
		writer.beginElement("nonclassfunctions");
		for(String method: nonClassFunctions){
			writer.beginElement("nonclassfunction");
			writer.setAttribute("name", method);
			writer.endElement();
		}
		
		// Closes nonclassfunctions; the next line closes the root, which gives the same nesting as
		// the other overload.
		writer.endElement();
		writer.endElement();
		
		try {
			writer.write(m_transformer);
		} catch (TransformerException e) {
			throw new ExclusionException(e);
		}
	}
	
	/**
	 * Builds a new parser and a new serializer on each call. The serializer indents by two spaces
	 * and marks the document standalone.
	 */
	private void init() throws ExclusionException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			m_builder = factory.newDocumentBuilder();
			
			TransformerFactory transform_factory = TransformerFactory.newInstance();
	        m_transformer = transform_factory.newTransformer();
	        m_transformer.setOutputProperty(OutputKeys.INDENT,"yes");
	        m_transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
	        m_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		}  catch (ParserConfigurationException e) {
			throw new ExclusionException(e);
		} catch (TransformerConfigurationException tce) {
			throw new ExclusionException(tce);
		}
		
	}
	
}
