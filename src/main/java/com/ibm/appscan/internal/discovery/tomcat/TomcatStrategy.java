/*
 * Finds the web applications deployed in one Tomcat base and turns each into a scan target.
 * findScanTargets asks TomcatServer for the appBase and unpackWARs setting, then lists appBase. It
 * hands each suitable entry to the registry, and any strategy it returns becomes a target tagged
 * with the Tomcat path as its "jsp_compiler" build info. getAdjustedPattern relies on the
 * unpackWARs value stored by the most recent findScanTargets call, and it assumes true before
 * that.
 */
package com.ibm.appscan.internal.discovery.tomcat;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.tomcat.Messages;
import com.ibm.appscan.internal.discovery.tomcat.compilers.TomcatJSPCompilerType;

import java.io.File;
import java.util.Set;

public class TomcatStrategy extends Strategy {

  private static final String WAR_EXT = ".war"; //$NON-NLS-1$
  
  private File                      m_tomcatBase;
  private IStrategyFactoryRegistry  m_registry;
  private String                    m_jspCompiler = null; 
  /**
   * This stays true until findScanTargets reads the server's value, and it is unchanged if appBase
   * cannot be listed.
   */
  private boolean                   m_unpackWARs = true;
 
  
  public TomcatStrategy() {}
  
  /**
   * The factory uses this constructor only after it has already auto-created a compiler definition
   * for this path, so unlike init it does not repeat that step.
   */
  TomcatStrategy(File tomcat,IStrategyFactoryRegistry registry) {
    m_tomcatBase = tomcat;
    m_registry = registry;
    
        
    m_jspCompiler = tomcat.getPath();
  }

  
  
  /*
   * ScanTargetStrategy
   */
  @Override
  public void init(File tomcat, IStrategyFactoryRegistry registry) {
    m_tomcatBase = tomcat;
    m_registry = registry;
        
    m_jspCompiler = tomcat.getPath();
    TomcatJSPCompilerType t = new TomcatJSPCompilerType();
    t.autoCreate(m_jspCompiler);
  }
  
  @Override
  public String getName() {
    return m_tomcatBase.getName();
  }

  @Override
  public String getType() {
    return Messages.getMessage("tomcat"); //$NON-NLS-1$
  }

  @Override
  public String getPath() {
    return m_tomcatBase.getPath();
  }
  
  @Override
  public String getStrategyClass() {
    return getClass().getName();
  }
  
  /*
   * Converts [webapp name].war to [webapp name] and vice-versa depending
   * on last read unpackWARs value
   */
  @Override
  public StringPattern getAdjustedPattern(StringPattern pattern) {
    String ps = pattern.toString();
    // The check ignores case. For example, with unpacking on, "shop.WAR" becomes "shop", because 4
    // is the length of ".war". With unpacking off, "shop" becomes "shop.war". In every other case
    // the pattern goes to the superclass.
    boolean w = ps.toLowerCase().endsWith(WAR_EXT);
    
    if (m_unpackWARs&&w) return new StringPattern(ps.substring(0, ps.length()-4));
    else if (!m_unpackWARs&&!w) return new StringPattern(ps+WAR_EXT);
   
    return super.getAdjustedPattern(pattern);
  }

  private void createTarget(IScanTargetProxy proxy, File webapp) {
    // The registry returns null when no strategy recognises the entry, and then no target is
    // created for it.
    ScanTargetStrategy app = m_registry.getStrategy(webapp);
    if (app!=null) {
      CustomTargetInfo cti = new CustomTargetInfo();
      cti.getBuildInfos().put("jsp_compiler",m_jspCompiler); //$NON-NLS-1$
      proxy.newScanTarget(app, cti);
    }
  }


 
  @Override
  public void findScanTargets(IScanTargetProxy proxy, IProgress monitor) {
    TomcatServer server = new TomcatServer(m_tomcatBase, proxy);
    File appBase = server.getAppBase();
    
    // listFiles returns null when appBase is not a readable directory, and then no targets are
    // produced.
    File[] roots = appBase.listFiles();
    if (roots!=null) {
      
      m_unpackWARs = server.unpackWARs();
      
      for (File root : roots) {
        // Comparing with isDirectory picks directories when WARs are unpacked and plain files when
        // they are not. Names starting with "." are skipped in both cases.
        if (m_unpackWARs == root.isDirectory() 
          && !root.getName().startsWith(".")) { //$NON-NLS-1$
          
          createTarget(proxy,root);
        }     
      }
    }    
  }

  @Override
  protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress monitor) {
    
    return null;
  }

}
