/*
 * Supplies the application server classpath of a named JSP compiler by asking the build manager
 * for that builder's definition and creating a fresh builder from it.
 */
package com.ibm.appscan.discovery.jsp.compilers;

import com.hcl.appscan.discovery.java.utils.IClasspathContributor;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.build.BuilderDefinition;

public class JSPCompilerClasspathContributor implements IClasspathContributor {

  private String m_jspCompiler;

  /**
   * @param jspCompiler the jsp compiler to get the classpath from.
   */
  public JSPCompilerClasspathContributor(String jspCompiler) {
    m_jspCompiler = jspCompiler;
  }

  @Override
  public String getClasspath() {
    BuilderDefinition definition = CommonCore.getBuildManager().getBuilder(m_jspCompiler);
    if(definition != null) {
      Object builder = definition.newBuilder();
      // Both an unknown compiler name and a builder that is not a JSP compiler give null, meaning
      // there is no classpath to contribute.
      if(builder instanceof BaseJSPCompiler) {
        return ((BaseJSPCompiler)builder).getServerClasspath();
      }
    }
    return null;
  }
}
