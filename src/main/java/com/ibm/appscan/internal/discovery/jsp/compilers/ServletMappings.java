/*
 * Builds a lookup from a servlet deployment descriptor, passed to the constructor, that resolves a
 * URL pattern to its servlet class name. Start-element callbacks record the text of servlet-name,
 * servlet-class and url-pattern elements in shared current-value fields. End-element callbacks for
 * servlet and servlet-mapping blocks store those values in two maps. getServletClass then chains
 * the maps: pattern to servlet name, then name to class.
 */
package com.ibm.appscan.internal.discovery.jsp.compilers;

import com.ibm.appscan.common.xml.XMLFileReader;
import com.ibm.appscan.common.xml.XMLStreamReader;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

/**
 * Reads the web.xml and maps paths to servlets.
 */
public class ServletMappings extends XMLFileReader
{
    private static final String SERVLET = "servlet";
    private static final String SERVLET_MAPPING = "servlet-mapping";
    private static final String SERVLET_NAME = "servlet-name";
    private static final String SERVLET_CLASS = "servlet-class";
    private static final String URL_PATTERN = "url-pattern";
    
    /**
     * Shared between the two process callbacks; they hold the values seen so far inside the block
     * being read.
     */
    private String m_currentName = null;
    private String m_currentClass = null;
    private String m_currentPattern = null;
    
    /**
     * Servlet name to class name; a later servlet block with the same name replaces the earlier
     * entry.
     */
    private Map<String, String> m_servlets = new Hashtable<String, String>();
    /**
     * Exact url-pattern text to servlet name; a repeated pattern keeps the last mapping read.
     */
    private Map<String, String> m_servletMappings = new Hashtable<String, String>();
    
    /**
     * Constructor
     * 
     * @param descriptor the web.xml to read.
     */
    public ServletMappings(File descriptor)
    {
        super(descriptor);
    }
    
    /**
     * @see XMLFileReader#process(javax.xml.stream.events.StartElement, com.ibm.appscan.common.xml.XMLStreamReader.ElementValue)
     */
    @Override
    protected boolean process(StartElement element, XMLStreamReader.ElementValue value)
    throws XMLStreamException
    {
        String name = element.getName().getLocalPart();
        if (SERVLET.equals(name))
        {
            // Cleared at each block start so a value from a previous block is not paired with this
            // one.
            m_currentName = null;
            m_currentClass = null;
        }
        else if (SERVLET_MAPPING.equals(name))
        {
            m_currentName = null;
            m_currentPattern = null;
        }
        else if (SERVLET_NAME.equals(name))
            m_currentName = value.getText();
        else if (SERVLET_CLASS.equals(name))
            m_currentClass = value.getText();
        else if (URL_PATTERN.equals(name))
            m_currentPattern = value.getText();
        return true;
    }
    
    /**
     * @see XMLFileReader#process(javax.xml.stream.events.EndElement)
     */
    @Override
    protected boolean process(EndElement element)
    {
        String name = element.getName().getLocalPart();
        if (SERVLET.equals(name))
        {
            // Blocks missing either child are dropped, which also keeps null out of the Hashtable,
            // which rejects null keys and values.
            if (m_currentName != null && m_currentClass != null)
                m_servlets.put(m_currentName, m_currentClass);
        }
        else if (SERVLET_MAPPING.equals(name))
        {
            if (m_currentName != null && m_currentPattern != null)
                m_servletMappings.put(m_currentPattern, m_currentName);
        }
        
        return true;
    }
    
    /**
     * Returns the name of the servlet class for the specified URL.
     * 
     * @param path the url to look for.
     * 
     * @return the class name for the servlet.
     */
    public String getServletClass(String path)
    {
        // Exact lookup with no wildcard matching: with pattern "/a" mapped to a servlet of class
        // "x.Y", "/a" gives "x.Y" but "/a/b" gives null.
        String name = m_servletMappings.get(path);
        return name == null ? null : m_servlets.get(name);
    }
}
