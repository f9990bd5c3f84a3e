/*
 * Reads one language's exclusion names into four string sets. It reads them from the exclusion
 * file in the config directory when that file exists; otherwise it queries the VDB and then writes
 * the file, so later loads read the file instead. The constructor does the whole load, so the
 * getters return filled sets as soon as an instance exists. The language and the three hasX flags
 * come from the BaseExclusion passed in, while non-class functions are fetched whatever the flags
 * say.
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

public class Loader {

	private XMLStreamReader m_reader;
	private InputStream m_stream;
	private Set<String> m_packages;
	private Set<String> m_classes;
	private Set<String> m_methods;
	private Set<String> m_nonclassfunctions;
	/**
	 * Owner that supplies the language and the flags; getFile also builds the file name from its
	 * language.
	 */
	private BaseExclusion m_exclusion;

	public Loader(BaseExclusion e) throws ExclusionException {
		m_exclusion = e;
		load();
	}
	
	/**
	 * Each set whose flag is false is left empty rather than queried, so a language without
	 * classes writes an empty class list. Any VDB failure is rethrown wrapped in
	 * ExclusionException.
	 */
	private void loadFromVdb() throws ExclusionException {
		try {
			if(m_exclusion.hasPackages()) {
				m_packages = VdbProvider.getPackages(m_exclusion.getExclusionLanguage());
			} else {
				m_packages = new HashSet<String>();
			}
			
			if(m_exclusion.hasClasses()) {
				m_classes = VdbProvider.getClasses(m_exclusion.getExclusionLanguage());
			} else {
				m_classes = new HashSet<String>();
			}
			
			if(m_exclusion.hasMethods()) {
				m_methods = VdbProvider.getMethods(m_exclusion.getExclusionLanguage());
			} else {
				m_methods = new HashSet<String>();
			}
			m_nonclassfunctions = VdbProvider.getNonClassFunctions(m_exclusion.getExclusionLanguage());
		} catch(VDBException e) {
			throw new ExclusionException(e);
		}
	} 
	
	private void load() throws ExclusionException {
		if(getFile().exists()) {
			loadXML();
		} else {
			loadFromVdb();//load from VDB
			// Writing straight after a VDB load means the next Loader for this language takes the
			// XML path instead of querying again.
			save();
		}
	}

	/**
	 * Only method, non-class function, package and class elements are read, with names matched in
	 * any case, and only their first attribute is kept.
	 */
	private void loadXML() throws ExclusionException {
		// Fresh sets are made before parsing, so elements the file lacks still leave empty,
		// non-null sets for the getters.
		m_methods = new HashSet<String>();
		m_packages = new HashSet<String>();
		m_classes = new HashSet<String>();
		m_nonclassfunctions = new HashSet<String>();
		try {
			int eventType = getReader().getEventType();
			while(getReader().hasNext()){
				eventType = getReader().next();
				switch(eventType) {

				case XMLStreamConstants.START_ELEMENT:
					if(getReader().getLocalName().toLowerCase().equals("method")) {
						// Only the first attribute is taken, whatever its name, so the name has to
						// be the element's first attribute.
						m_methods.add(getReader().getAttributeValue(0));
					} else if(getReader().getLocalName().toLowerCase().equals("nonclassfunction")) {
						m_nonclassfunctions.add(getReader().getAttributeValue(0));
					} else if(getReader().getLocalName().toLowerCase().equals("package")) {
						m_packages.add(getReader().getAttributeValue(0));
					}
					if(getReader().getLocalName().toLowerCase().equals("class")) {
						m_classes.add(getReader().getAttributeValue(0));
					}
					break;

				default:
					break;
				}
			}
		} catch (XMLStreamException e) {
			throw new ExclusionException(e);
			
		}
	}

	/**
	 * Built once and then reused; parsing advances it, so a second loadXML on the same reader
	 * would see no more events. It reads from m_stream when that is set, and otherwise opens the
	 * exclusion file.
	 */
	private XMLStreamReader getReader() throws ExclusionException {
		if(m_reader == null) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// external entities are never resolved
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try {
				if(m_stream != null) {
					m_reader = factory.createXMLStreamReader(m_stream);
				} else {
					m_reader = factory.createXMLStreamReader(new FileInputStream(getFile()));
				}
			} catch (FileNotFoundException e) {
				throw new ExclusionException(e);
			} catch (XMLStreamException e) {
				throw new ExclusionException(e);
			}
		}
		return m_reader;
	}

	/**
	 * Path is the config location string joined by plain concatenation to the lower-cased VDB name
	 * of the language and ".exclusions".
	 */
	public File getFile() {
		return new File(CommonCore.getDirectoryLocator().getConfig() + m_exclusion.getExclusionLanguage().toVdbString().toLowerCase() + ".exclusions");
	}
	
	
	/**
	 * Writes the four current sets to getFile() through ExclusionWriter.
	 */
	public void save() throws ExclusionException {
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
