/*
 * Detects Tomcat paths for the builder framework. For a path whose Tomcat home can be found, it
 * returns the "path" and ant-jar entries that TomcatJSPCompilerDefinition.init reads, with the ant
 * jar taken from the product's tc directory.
 */
package com.ibm.appscan.internal.discovery.tomcat.compilers;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.build.BuilderType;
import com.ibm.appscan.discovery.tomcat.Messages;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class TomcatJSPCompilerType extends BuilderType<TomcatJSPCompilerDefinition> {

  public TomcatJSPCompilerType() {
    super(Messages.getMessage("builder.type.tomcat"),  //$NON-NLS-1$
      TomcatJSPCompilerDefinition.class);
  }

  @Override
  protected Map<String, String> canHandle(String path) {
    File f = new File(path);
    if (TomcatUtil.findTomcatHome(f)!=null) {
      Map<String,String> map = new Hashtable<String,String>();
      map.put("path", path); //$NON-NLS-1$
      map.put(TomcatJSPCompilerDefinition.ANT,
        CommonCore.getDirectoryLocator().getProductRoot()+"tc/ant.jar"); //$NON-NLS-1$
      
      return map;
    }
    // A null map means the path is not handled as Tomcat.
    return null;
  }

  @Override
  public TomcatJSPCompilerDefinition create() {
    return new TomcatJSPCompilerDefinition();
  }
 
}
