package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a method to load the VDB contents from an input stream.
 *
 * @see Vdb
 *
 */
public class VdbReader  {
	private InputStream  m_input_stream;
	/** the vdb that was read*/
	private Vdb 	m_vdb;
	/** the language of the vdb */
	private Language.LANGUAGE m_lang;
	
	/**
	 * Set the language of the Vdb.
	 * @param p_lang
	 */
	public void setLanguage(Language.LANGUAGE p_lang){
		m_lang = p_lang;
	}
	
	/** Creates a reader for the passed in stream.
	 * @param p_input_stream the xml file to read
	 */
	public VdbReader(InputStream p_input_stream) {
		m_input_stream = p_input_stream;
	}
	
	/**
	 * Causes the handler to parse stream input and create a Vdb, then closes the stream
	 * @exception Thrown if parsing stream fails in any way
     * @return  true when the stream was parsed
	 */
	public boolean
	parse() throws VDBGeneralException 
	{
		/* create my handle and parse the stream */
		VdbHandler reader = new VdbHandler(m_input_stream);
		reader.setLanguage(m_lang);
	    // The result is not checked, because failures arrive only as exceptions. If parse throws,
	    // the stream below is left open.
	    reader.parse();
	    // This is null when the stream held no complete Header element.
	    m_vdb = reader.getVdb();
	    try {
			// The handler has already closed its XML reader. The underlying stream is closed here.
			m_input_stream.close();
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		}
	    return true;
	}
    
	/**
     * 
     * @return  a vdb read from the stream.
     */
    public Vdb
    getVdb() {
    	return m_vdb;
    }
}
