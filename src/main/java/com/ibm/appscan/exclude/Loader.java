/*
 * Supplies the raw package, class, method and non-class-function sets for one exclusion.
 * Construction loads them at once. When the language's .exclusions file exists in the config
 * location, it is parsed with StAX. Otherwise the sets are fetched from the VDB, guided by the
 * exclusion's has* flags, and written out, so the next Loader reads the file instead.
 * BaseExclusion merges these sets with its manual lists, and the getters return the loaded sets
 * themselves.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;
import com.ibm.appscan.exclude.exclusions.ExclusionWriter;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Loads the exclusions needed from the exclusion file, or from the VDB
 * when that file does not exist yet.
 *
 */
public class Loader {
	/**
	 * Created once by getReader and kept for this Loader.
	 */
	private XMLStreamReader m_reader;
	private InputStream m_stream;
	
	/**
	 * Each load path assigns all four sets; a kind the exclusion lacks is left as an empty set.
	 */
	private Set<String> m_packages;
	private Set<String> m_classes;
	private Set<String> m_methods;
	private Set<String> m_nonclassfunctions;
	private BaseExclusion m_exclusion;
	
	/**
	 * Constructing a Loader can query the VDB and write the file.
	 */
	public Loader(BaseExclusion e) throws ExclusionException{
		m_exclusion = e;
		load();
	}
	
	/**
	 * The flags only skip the queries. Non-class functions are fetched for every language, and a
	 * VDBException comes back wrapped.
	 */
	private void loadFromVdb() throws ExclusionException {
		try {
			if(m_exclusion.hasPackages()){
				m_packages = VdbProvider.getPackages(m_exclusion.getExclusionLanguage());
			}else{
				m_packages = new HashSet<String>();
			}
			
			if(m_exclusion.hasClasses()){
				m_classes = VdbProvider.getClasses(m_exclusion.getExclusionLanguage());
			}else{
				m_classes = new HashSet<String>();
			}
			
			if(m_exclusion.hasMethods()){
				m_methods = VdbProvider.getMethods(m_exclusion.getExclusionLanguage());
			}else{
				m_methods = new HashSet<String>();
			}
			
			m_nonclassfunctions = VdbProvider.getNonClassFunctions(m_exclusion.getExclusionLanguage());
			
		} catch (VDBException e) {
			throw new ExclusionException(e);
		}
	}
	
	
	/**
	 * The existence of the file picks the source. After a VDB load the sets are saved, so the next
	 * Loader for this language parses the file and does not query again.
	 */
	private void load() throws ExclusionException{
		if(getFile().exists()) loadXML();
		else {
			loadFromVdb();
			
			//write exclusion lists to file.
			save();
		}
	}
	
	/**
	 * Element names are compared in lower case, and the first attribute is taken, which is the
	 * lone name attribute that ExclusionWriter writes. Wrapper elements such as packages match no
	 * branch.
	 */
	private void loadXML() throws ExclusionException{
		// Non-class functions have their own elements, so they come back in their own set.
		m_methods = new HashSet<String>();
		m_packages = new HashSet<String>();
		m_classes = new HashSet<String>();
		m_nonclassfunctions = new HashSet<String>();
		try{
			int eventType = getReader().getEventType();
			while (getReader().hasNext()) {
				eventType = getReader().next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					if (getReader().getLocalName().toLowerCase().equals("method")) {
						m_methods.add(getReader().getAttributeValue(0));
					} else if (getReader().getLocalName().toLowerCase().equals("nonclassfunction")) {
						m_nonclassfunctions.add(getReader().getAttributeValue(0));
					} else if (getReader().getLocalName().toLowerCase().equals("package")) {
						m_packages.add(getReader().getAttributeValue(0));
					}
					if (getReader().getLocalName().toLowerCase().equals("class")) {
						m_classes.add(getReader().getAttributeValue(0));
					}
					break;
				}
			}
		}catch(XMLStreamException e){
			throw new ExclusionException(e);
		}
	}
	
	/**
	 * return an XMLStreamReader
	 * 
	 * @throws ExclusionException
	 */
	private XMLStreamReader getReader() throws ExclusionException {
		if (m_reader == null) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Stops the parser from resolving external entities that the exclusion file
			// references.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			try {
				if(m_stream != null) m_reader = factory.createXMLStreamReader(m_stream);
				else m_reader = factory.createXMLStreamReader(new FileInputStream(getFile()));
			}catch (FileNotFoundException e) {
				throw new ExclusionException(e);
			} catch (XMLStreamException e) {
				throw new ExclusionException(e);
			}
		}
		return m_reader;
	}
	
	public File getFile(){
		// The lower-cased VDB string of the language plus ".exclusions", appended to the config
		// location string.
		return new File(CommonCore.getDirectoryLocator().getConfig() + m_exclusion.getExclusionLanguage().toVdbString().toLowerCase() + ".exclusions");
	}
	
	/**
	 * Writes the raw loaded sets, without the manual lists that BaseExclusion.save adds.
	 */
	public void save() throws ExclusionException{
		ExclusionWriter w = new ExclusionWriter();
		w.writeExclusion(m_packages, m_classes, m_methods, m_nonclassfunctions, getFile());
	}

	public Set<String> getPackages() {
		return m_packages;
	}

	public Set<String> getClasses() {
		return m_classes;
	}

	public Set<String> getMethods() {
		return m_methods;
	}


	public Set<String> getNonClassFunctions() {
		return m_nonclassfunctions;
	}
}
