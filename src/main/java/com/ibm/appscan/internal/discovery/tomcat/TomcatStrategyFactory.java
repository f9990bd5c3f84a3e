/*
 * Recognises a directory as a Tomcat base only if it contains conf/server.xml and a Tomcat JSP
 * compiler definition can be auto-created for its path. Only then does it build a TomcatStrategy;
 * otherwise it returns null.
 */
package com.ibm.appscan.internal.discovery.tomcat;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.tomcat.compilers.TomcatJSPCompilerType;

import java.io.File;

public class TomcatStrategyFactory implements IStrategyFactory {

  public TomcatStrategyFactory() {    }

  
  @Override
  public Strategy createStrategy(File dir, IStrategyFactoryRegistry registry) {
    File f = new File(dir,"conf/server.xml"); //$NON-NLS-1$
    if (!f.isFile()) return null;
    
    TomcatJSPCompilerType t = new TomcatJSPCompilerType();
    // A null result from autoCreate means the path was not accepted as Tomcat, so no strategy is
    // offered.
    if (t.autoCreate(dir.getPath())==null) return null;
    
    return new TomcatStrategy(dir, registry);
  }


  @Override
  public boolean isBuildOutput() {
    return false;
  }


  @Override
  public void loadUniqueTarget(IScan scan) {
    // NOP
  }

}
