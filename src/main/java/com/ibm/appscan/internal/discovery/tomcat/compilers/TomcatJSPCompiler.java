/*
 * Builds JSPs with a discovered Tomcat classpath plus the ant jar appended, and because it is a
 * subclass, non-zero return codes follow the inherited mapping.
 */
package com.ibm.appscan.internal.discovery.tomcat.compilers;

import java.io.File;

public class TomcatJSPCompiler extends DefaultTomcatJSPCompiler {

  private File m_ant;
  
  TomcatJSPCompiler(String[] tomcatClasspath, File ant) {
    super(tomcatClasspath);
    
    m_ant = ant;
  }
  
  @Override
  protected String getCompilerClasspath() {
    return getServerClasspath()+File.pathSeparator+m_ant.getPath();
  }

}
