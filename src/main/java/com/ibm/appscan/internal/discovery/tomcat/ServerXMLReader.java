/*
 * Reads a Tomcat server.xml to learn the appBase directory and the unpackWARs setting of the
 * default host. The start-element handler works like a small state machine. It waits for the
 * Service named "Catalina", then for an Engine to supply defaultHost, then for the Host whose name
 * matches it. The end-element handler resets that state, so a Host is only matched while inside
 * both the Catalina Service and an Engine.
 */
package com.ibm.appscan.internal.discovery.tomcat;

import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.File;

import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

/*
 * Reads server.xml to find appbase
 */
public class ServerXMLReader extends XMLFileReader {

  private static final String E_SERVICE = "Service";  //$NON-NLS-1$
  private static final String E_ENGINE = "Engine";  //$NON-NLS-1$
  private static final String E_HOST = "Host";  //$NON-NLS-1$
  
  private static final String A_NAME = "name";     //$NON-NLS-1$
  private static final String A_DEFAULT_HOST = "defaultHost";    //$NON-NLS-1$
  private static final String A_APP_BASE = "appBase";    //$NON-NLS-1$
  private static final String A_UNPACK_WARS = "unpackWARs";     //$NON-NLS-1$
  
  
  private boolean       inService = false;
  private String        defaultHost = null;
  /**
   * These defaults survive whenever server.xml never reaches the matching Host or that Host omits
   * the attribute.
   */
  private String        m_appBase = "webapps"; //$NON-NLS-1$
  private boolean       m_unpackWARs = true;
  
  
  ServerXMLReader(File file) {
    super(file);
  }

  @Override
  protected boolean process(StartElement e) {
    String me = e.getName().getLocalPart();
    
    if (!inService) {
      if (E_SERVICE.equals(me) && "Catalina".equals(getAttribute(e, A_NAME))) {        //$NON-NLS-1$
        inService=true;
      }
      return true;
    }
    
    // Until an Engine start element sets defaultHost, other elements inside the Service are passed
    // over, so a Host seen before its Engine is never matched.
    if (defaultHost==null) {
      if (E_ENGINE.equals(me)) {
        defaultHost = getAttribute(e,A_DEFAULT_HOST);
      }
      return true;
    }
    
    if (E_HOST.equals(me) && defaultHost.equals(getAttribute(e,A_NAME))) {
      String ab = getAttribute(e, A_APP_BASE);
      if (ab!=null) {
        m_appBase = ab;
      }
      
      String u = getAttribute(e, A_UNPACK_WARS);
      if (u!=null) {
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" turns
        // unpacking off.
        m_unpackWARs =  Boolean.parseBoolean(u);
      }
      //Nothing else is of interest once we have the defaulthost
      return false;
    }
    
    return true;
  }

  @Override
  protected boolean process(EndElement e) {
    // clear the 'in' flags
    String me = e.getName().getLocalPart();
    if (E_SERVICE.equals(me)) {
      inService=false;
    }
    else if (E_ENGINE.equals(me)) {
      // Clearing defaultHost on leaving an Engine means a later Engine has to supply its own
      // defaultHost before any Host can match again.
      defaultHost=null;
    }
    
    return true;
  }

  String getAppBase() {
    return m_appBase;
  }
  
  boolean unpackWARs() {
    return m_unpackWARs;
  }
}
