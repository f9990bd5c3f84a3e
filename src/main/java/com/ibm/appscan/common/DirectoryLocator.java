/*
 * Works out and holds the directory paths the product uses, all derived from one install root. The
 * package-private constructor picks the root from a system property, then an environment variable,
 * then "./", and passes it to setProductRoot. setProductRoot rebuilds every path, records version
 * info for that root, and lets a separate source-data directory override logs, temp and ml. The
 * single-path setters change one path only, so a later setProductRoot call discards what they set.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;

public final class DirectoryLocator
{
  public static final String INSTALL_PROP = "appscan.install.dir";
  public static final String INSTALL_VAR = "APPSCAN_INSTALL_DIR";

  public static final String SOURCE_DATA_PROP = "source.data.dir";
  private static final String SOURCE_DATA_VAR = "SOURCE_DATA_DIR";

  private static final String DEFAULT_ANNOTATION = "annotation/"; 
  private static final String DEFAULT_ARM_JRE = "jre-arm64/";
  private static final String DEFAULT_BIN = "bin/";
  private static final String DEFAULT_LIB = "lib/";
  private static final String DEFAULT_CFG = "config/";
  private static final String DEFAULT_LOG = "logs/";
  private static final String DEFAULT_VDB = "vdb/";
  private static final String DEFAULT_TMP = "temp/";
  private static final String DEFAULT_KBA = "kbarticles/";
  private static final String DEFAULT_JRE = "jre/";
  private static final String DEFAULT_ML = "ml/"; 
  private static final String DEFAULT_FIPS = "fips/";
  private static final String DEFAULT_SCA = "scacli/";

  private String m_root;
  private String m_annotation;
  private String m_bin;
  private String m_lib;
  private String m_cfg;
  private String m_log;
  private String m_vdb;
  private String m_tmp;
  private String m_kba;
  private String m_ml;
  private String m_jre;
  private String m_fips;
  private String m_dotAppscan;
  private String m_scaDir;
  
  /**
   * A property that is blank or only whitespace counts as unset, so the environment variable still
   * gets a chance; if both are blank the working directory becomes the root.
   */
  DirectoryLocator()
  {
    String productRoot = System.getProperty(INSTALL_PROP);
    if (productRoot == null || productRoot.trim().equals(""))
    {
      productRoot  = System.getenv(INSTALL_VAR);
    }
    if (productRoot == null || productRoot.trim().equals(""))
    {
      setProductRoot("./");  //if prop and var null, setProductRoot directory to the local directory.
    }
    else{
      setProductRoot(productRoot);
    }
  }
  
  /**
   * Adds '/' only when the path ends in neither separator, so "/opt/app" becomes "/opt/app/" while
   * "C:\app\" is left as is.
   */
  private String ensureTrailingSeparator(String path){
    if (!path.endsWith("/") && !path.endsWith("\\"))
    {
      path += '/';
    }
    return path;
  }
  
  public void setProductRoot(String path)
  {
    if (path != null)
    {
      // Backslashes become forward slashes first, so "C:\app" gives the root "C:/app/";
      // VersionInfo receives this converted but untrimmed path.
      path = path.replaceAll("\\\\", "/");  
      String DOT_APPSCAN = System.getProperty("user.home") + "/.appscan/";
      
      m_root = ensureTrailingSeparator(path.trim());
      m_annotation = m_root + DEFAULT_ANNOTATION;
      m_bin = m_root + DEFAULT_BIN;
      m_lib = m_root + DEFAULT_LIB;

      //For a Mac product bundle, place config, logs and temp outside the bundle
      if(isProductBundle()) { 
          // isProductBundle reads m_root, so it must run after m_root is set. Climbing three
          // levels from ".../X.app/Contents/Home/" reaches the directory that holds the bundle.
          m_cfg = m_root + "/../../../" + DEFAULT_CFG;
          m_log = m_root + "/../../../" + DEFAULT_LOG;
          m_tmp = m_root + "/../../../" + DEFAULT_TMP;
      }
      else {
          m_cfg = m_root + DEFAULT_CFG;
          m_log = m_root + DEFAULT_LOG;
          m_tmp = m_root + DEFAULT_TMP;
      }
      m_vdb = m_root + DEFAULT_VDB;
      m_kba = m_root + DEFAULT_KBA;
      // setDefaultJRE builds on m_root, so this call must also come after m_root is assigned.
      m_jre = setDefaultJRE();
      
      m_ml = m_root + DEFAULT_ML;

      m_fips = m_root + DEFAULT_FIPS;
      m_dotAppscan = DOT_APPSCAN;
      // On Mac the SCA CLI directory lives under the user's home .appscan folder; elsewhere it is
      // under bin, e.g. root "/opt/app/" gives "/opt/app/bin/scacli/".
      m_scaDir = (SystemUtil.isMac() ? DOT_APPSCAN : m_root + DEFAULT_BIN) + DEFAULT_SCA;
      
      // Set the product version file
      CommonCore.setVersionInfo(new VersionInfo(path));
      
      // Blank values again count as unset. When set, this override replaces logs, temp and ml,
      // including any Mac bundle placement, but leaves config alone.
      String dataDir = System.getProperty(SOURCE_DATA_PROP);
      if (dataDir == null || dataDir.trim().equals(""))
      {
        dataDir  = System.getenv(SOURCE_DATA_VAR);
      }
      
      if (dataDir != null && !dataDir.trim().equals(""))
      {
        String source_dir = ensureTrailingSeparator(dataDir.trim());
        m_log = source_dir + DEFAULT_LOG;
        m_tmp = source_dir + DEFAULT_TMP;
        m_ml = source_dir + DEFAULT_ML; 
      }
    }
  }
   
  public String getProductRoot()
  {
    return m_root;
  }
  
  //Check whether the root directory is installed as AppScan bundle on Mac
  public Boolean isProductBundle()
  {
    if (SystemUtil.isMac()) {
        // A relative root is resolved against the working directory. The absolute path carries no
        // trailing slash, so the root "X.app/Contents/Home/" still matches.
        File rootFile = new File(m_root);
        String abspath = rootFile.getAbsolutePath();
        if (abspath.endsWith("/Contents/Home")) //Product is deployed as app bundle on Mac
        {
            return true;
        }
    }
    return false;
  } 
  
  //Absolute path of the temp directory
  public String getProductTemp()
  {
      // Unlike getTemp, this returns an absolute path without a trailing separator.
      return (new File(m_tmp)).getAbsolutePath();
  }  

  private String setDefaultJRE(){
    // The arch string is lowercased, so "aarch64" or any name containing "arm" selects jre-arm64/;
    // others such as "amd64" get jre/.
    String arch = System.getProperty("os.arch").toLowerCase();
    if (arch.contains("aarch64") || arch.contains("arm")) {
        return m_root + DEFAULT_ARM_JRE;    
    }
    return  m_root + DEFAULT_JRE;
  }
  
  /**
   * Like the other setters, a null path keeps the current value. The path is trimmed and given a
   * trailing separator but, unlike setProductRoot, its backslashes are kept.
   */
  public void setBin(String path)
  {
    if (path != null)
    {
      m_bin = ensureTrailingSeparator(path.trim());
    }
  }
   
  public String getBin()
  {
    return m_bin;
  }
  
  public String getSCACli() {
    return m_scaDir;
  }
  
  public void setLib(String path)
  {
    if (path != null)
    {
      m_lib = ensureTrailingSeparator(path.trim());
    }
  }
   
  public String getLib()
  {
    return m_lib;
  }
  
  public void setConfig(String path){
    if (path != null)
    {
      m_cfg = ensureTrailingSeparator(path.trim());
    }
  }
   
  public String getConfig()
  {
    return m_cfg;
  }
  
  public void setLogs(String path){
    if (path != null)
    {
      m_log = ensureTrailingSeparator(path.trim());
    }
  }
  
  public String getLogs()
  {
    return m_log;
  }
  
  public void setVdb(String path)
  {
    if (path != null)
    {
      m_vdb = ensureTrailingSeparator(path.trim());
    }
  }
  
  public String getVdb()
  {
    return m_vdb;
  }
  
  public File getVdbLanguageDirectory(Language.LANGUAGE lang)
  {
    // Mixes the platform separator into the path, e.g. "/opt/app/vdb/factory/" followed by the
    // language's vdb string on Unix.
    String vdbDir = getVdb() + "factory" + File.separator + lang.toVdbString();
    return new File(vdbDir);
  }
  
  public void setTemp(String path)
  {
    if (path != null)
    {
      m_tmp = ensureTrailingSeparator(path.trim());
    }
  }
  
  public String getTemp()
  {
    return m_tmp;
  }
  
  public void setKBArticles(String path)
  {
    if (path != null)
    {
      m_kba = ensureTrailingSeparator(path.trim());
    }
  }
  
  public String getKBArticles()
  {
    return m_kba;
  }

  public void setMl(String path)
  {
    if (path != null)
    {
      m_ml = ensureTrailingSeparator(path.trim());
    }
  }
  
  public String getMl()
  {
    return m_ml;
  }
    
  public String getAnnotation(){
      return m_annotation;
  }
  
  public void setJRE(String path){
      if (path != null){
          m_jre = ensureTrailingSeparator(path.trim());
      }
  }
  
  public String getJRE(){ 
      return m_jre;  
  }
  
  public String getFIPS(){ 
      return m_fips;  
  }
  
  public String getDotAppscan(){
      return m_dotAppscan;
  }
}
