package com.ibm.appscan.internal.discovery.tomcat.compilers;

import com.ibm.appscan.common.build.BuilderDefinition;

import java.io.File;
import java.util.Map;

public class TomcatJSPCompilerDefinition extends BuilderDefinition {

  
  public static final String ANT = "ant"; //$NON-NLS-1$
  
  
  private String[]  m_classpathEntries = null;
  private File      m_ant = null;
  
  
  /*
   * Scans a Tomcat directory, collecting all classpath entries
   * that may be necessary to compile jsps.
   * 
   * @param tomcat - The path to a presumably valid tomcat installation
   * @return Array of GLOB classpath entries, or null if no tomcat home is found
   */
  private String[] computeClasspathEntries(String tomcat) {
    File t = new File(tomcat);
    File home = TomcatUtil.findTomcatHome(t);
    if (home==null) return null;
       
    return TomcatUtil.computeClasspathEntries(t,home);
  }
  
  
  
  @Override
  protected boolean init(Map<String, String> map) {
    String version = map.get(VERSION);
    // "default" needs no paths. Leaving the classpath null makes newBuilder return a
    // DefaultTomcatJSPCompiler using the bundled jars.
    if ("default".equals(version)) {   //$NON-NLS-1$
      return true;
    }
    
    //Ant is needed to compile jsps
    String ant = map.get(ANT);
    // ant must name an existing file, or init fails.
    if (ant==null) return false;
    
    m_ant = new File(ant);
    if (!m_ant.isFile()) return false;
        
    //Path is the tomcat directory
    String tc = map.get("path"); //$NON-NLS-1$
    // Without a path there is no Tomcat to read jars from.
    if (tc==null) return false;

    //Path to tomcat gives us  the classpath entries for jasper/compile
    m_classpathEntries = computeClasspathEntries(tc);
    // Fails when no Tomcat home can be found from the path.
    return m_classpathEntries!=null;
  }

  @Override
  public Object newBuilder() {
    // A null classpath means the default compiler, otherwise the one built from the given Tomcat
    // and ant.
    return (m_classpathEntries==null)
      ?new DefaultTomcatJSPCompiler()
      :new TomcatJSPCompiler(m_classpathEntries,m_ant);
  }

 
}
