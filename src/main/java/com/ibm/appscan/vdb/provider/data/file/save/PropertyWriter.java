/*
 * Writes vdb_properties.xml into a chosen directory, by default the config directory. The file
 * lists every property, vulnerability, technology and mechanism known to the property provider,
 * each as a property element with its numeric id and fully qualified name. The constructors only
 * prepare the DocumentBuilder and an indenting Transformer. write builds a fresh DOMWriter on each
 * call, collects and sorts all ids, emits the elements in ascending id order, and writes the
 * document through the transformer.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * PropertyWriter writes out an XML file listing the known properties with their ids and fully qualified names.
 *
 */
public class PropertyWriter {
    
    private DOMWriter m_writer;
    private DocumentBuilder m_builder;
    private Transformer m_transformer;
    /**
     * This initializer runs before either constructor body, so the config directory is looked up
     * even when the File constructor then replaces it.
     */
    private File m_file = new File(CommonCore.getDirectoryLocator().getConfig());
    
    /**
     * Default constructor for PropertyWriter, which uses the config directory.
     * @throws VDBGeneralException
     */
    public PropertyWriter() throws VDBGeneralException {
        init();
    }
    
    /**
     * Constructor for PropertyWriter that allows to specify an output directory.
     * @param f
     * @throws VDBGeneralException
     */
    public PropertyWriter(File f) throws VDBGeneralException {
        // The given file is treated as a directory: write places vdb_properties.xml inside it.
        m_file = f;
        init();
    }
    
    private void init() throws VDBGeneralException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            m_builder = factory.newDocumentBuilder();
            TransformerFactory transform_factory = TransformerFactory.newInstance();
            m_transformer = transform_factory.newTransformer();
            m_transformer.setOutputProperty("indent", "yes");
            m_transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            m_transformer.setOutputProperty("standalone", "yes");
        } 
        catch(ParserConfigurationException e){
            throw new VDBGeneralException("Issue initializing document writer {0}", e.getLocalizedMessage());
        }
        catch (TransformerConfigurationException tce) {
            throw new VDBGeneralException("Issue configuring the transformer: {0}", tce.getLocalizedMessage());
        }
    }
    
    
    @SuppressWarnings("deprecation")
    public void write() throws BadMarkupException, VDBGeneralException {
    	
    	
    	try {
    	
    	// Created anew on each call rather than in the constructor; an IOException from creating
    	// it is wrapped in VDBGeneralException below.
    	m_writer = new DOMWriter(m_file, "vdb_properties.xml", m_builder);
    	
    	m_writer.beginElement("Properties");
    	
    	//Create one list and sort by ID
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // The four categories are merged into one list of ids with no de-duplication, so an id
        // that occurs in two categories is written twice.
        for (String prop: VdbProvider.getPropertyProvider().getProperties()) {
        	Property p = new Property(prop);
        	ids.add(p.getPropertyId());
        }
        for (String prop: VdbProvider.getPropertyProvider().getVulnerabilities()) {
        	Property p = new Property(prop);
        	ids.add(p.getPropertyId());
        }
        for (String prop: VdbProvider.getPropertyProvider().getTechnologies()) {
        	Property p = new Property(prop);
        	ids.add(p.getPropertyId());
        }
        for (String prop: VdbProvider.getPropertyProvider().getMechanisms()) {
        	Property p = new Property(prop);
        	ids.add(p.getPropertyId());
        }
        
        // Natural integer order, e.g. ids 7, 3, 5 are written as 3, 5, 7 regardless of which
        // category they came from.
        Collections.sort(ids);
        
        for (int id: ids) {
        	// Each Property is rebuilt from its id alone, so the fqn written is whatever that id
        	// resolves to, not the string the id was first read from.
        	Property p = new Property(id);
        	writeProperty(p);
        }
    	
    	m_writer.endElement();
    	
        m_writer.write(m_transformer);
    	
    	}
    	
    	catch (IOException e) {
    		throw new VDBGeneralException(e);
    	} catch (TransformerException e) {
			throw new VDBGeneralException(e);
		}
    }
    
    
    /**
     * Writes an empty property element carrying the id and fqn as attributes.
     */
    private void writeProperty(Property proprty) throws VDBGeneralException {
    	
    	m_writer.beginElement("property");
    	m_writer.setAttribute("id", Integer.toString(proprty.getPropertyId()));
    	m_writer.setAttribute("fqn", proprty.getProperty());
    	m_writer.endElement();
    	
    }
}
