package com.ibm.appscan.internal.discovery.tomcat.compilers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TomcatUtil {

  private static final String BIN_PATH = "bin/";//$NON-NLS-1$
 
  
  
  /**
   * The directory is its own home when catalina.jar is in lib or directly in it. With only
   * conf/server.xml it is treated as a catalina base, and its home is taken from CATALINA_HOME if
   * that names an existing directory. Otherwise the result is null.
   */
  public static File findTomcatHome(File home) {
    if(new File(home,"lib/catalina.jar").isFile())return home;  //$NON-NLS-1$
    if(new File(home,"catalina.jar").isFile())return home;  //$NON-NLS-1$
    
    //In a catalina base, need to get from environment var
    if(new File(home,"conf/server.xml").isFile()) {//$NON-NLS-1$
      String h = System.getenv("CATALINA_HOME"); //$NON-NLS-1$
      if (h!=null) {
        File f = new File(h);
        if (f.isDirectory())
          return f;
      }
    }
    
    return null;
  }
  
  
  
  /*
   * Finds tomcat jar on the file system
   * 
   * First, look in CATALINA_BASE/bin
   * If not there, look in CATALINA_HOME/bin
   * If not there, look in CATALINA_BASE
   * Otherwise, return File (home/jar), which may not exist
   */
  private static File findJar(File base, File home, String jar) {
    File ch = new File(base,BIN_PATH);
    File jf = new File(ch,jar);
    if (!jf.isFile()) {
      ch=new File(home,BIN_PATH);
      jf = new File(ch,jar);
      if (!jf.isFile()) {
        jf=new File(base,jar);
        if (!jf.isFile()) {
          jf=new File(home,jar);
        }
      }
    }
    
    return jf;
  }
  
  private static void addJarIFExistsToList(File base, File home, String jar, List<String> entries) {
    File jf = findJar(base,home,jar);
    // Only jars that exist are added, since findJar may return a missing file.
    if (jf.isFile()) {
      entries.add(jf.getPath());
    }
  }
  
  private static void addLibs(List<String> entries, String catHome) {
    entries.add(catHome+"/lib");  //$NON-NLS-1$
    entries.add(catHome+"/lib/*");  //$NON-NLS-1$
    entries.add(catHome+"/*");  //$NON-NLS-1$
  }
  
  /*
   * Create list of "good" base entries.
   */
  public static String[] computeClasspathEntries(File base, File home){
    List<String> entries = new ArrayList<String>();
    String catHome = home.getPath();
 
    addJarIFExistsToList(base,home,"bootstrap.jar",entries); //$NON-NLS-1$
    addJarIFExistsToList(base,home,"tomcat-juli.jar",entries); //$NON-NLS-1$
    addJarIFExistsToList(base,home,"commons-daemon.jar",entries); //$NON-NLS-1$
  
    // Base entries come before home entries, so the base's jars appear first on the classpath.
    addLibs(entries,base.getPath());

    // When base equals home, this skip avoids adding the same three entries twice.
    if (!base.equals(home)) {
      addLibs(entries,catHome);
    }
    
    return entries.toArray(new String[entries.size()]);    
  }
}
