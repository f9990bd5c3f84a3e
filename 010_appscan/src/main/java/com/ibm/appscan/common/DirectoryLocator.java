/*
 * Resolves the product installation root and derives from it the path strings for the bin, lib,
 * config, logs, vdb, temp, kbarticles and ml subfolders. Each path ends in a separator, so callers
 * can append file names directly. The constructor picks the root from a system property, then an
 * environment variable, then the current directory, and passes it to setProductRoot.
 * setProductRoot rebuilds every subfolder path and hands the root to CommonCore as version
 * information. The per-folder setters then override single paths, and calling setProductRoot again
 * discards those overrides.
 */
package com.ibm.appscan.common;

import java.io.File;

public final class DirectoryLocator {

  public static final String INSTALL_PROP = "appscan.install.dir"; //$NON-NLS-1$
  private static final String INSTALL_VAR = "APPSCAN_INSTALL_DIR"; //$NON-NLS-1$
  
  private static final String DEFAULT_BIN = "bin/"; //$NON-NLS-1$
  private static final String DEFAULT_LIB = "lib/"; //$NON-NLS-1$
  private static final String DEFAULT_CFG = "config/"; //$NON-NLS-1$
  private static final String DEFAULT_LOG = "logs/"; //$NON-NLS-1$
  private static final String DEFAULT_VDB = "vdb/"; //$NON-NLS-1$
  private static final String DEFAULT_TMP = "temp/"; //$NON-NLS-1$
  private static final String DEFAULT_KBA = "kbarticles/"; //$NON-NLS-1$
  private static final String DEFAULT_ML = "ml/";

  private String m_root;
  private String m_bin;
  private String m_lib;
  private String m_cfg;
  private String m_log;
  private String m_vdb;
  private String m_tmp;
  private String m_kba;
  private String m_ml;

  /**
   * Package-private, so instances are created only within this package. A null or whitespace-only
   * value counts as unset, and the property wins over the environment variable; with neither set
   * the root becomes "./", giving for example "./config/".
   */
  DirectoryLocator() {
	String productRoot = System.getProperty(INSTALL_PROP);
    if (productRoot == null || productRoot.trim().equals("")) { //$NON-NLS-1$
    	productRoot = System.getenv(INSTALL_VAR);
    }

    if (productRoot == null || productRoot.trim().equals("")){ //$NON-NLS-1$
    	setProductRoot("./"); //$NON-NLS-1$
    }
    else {
    	setProductRoot(productRoot);
    }
  }

  /**
   * Adds '/' unless the path already ends in '/' or '\', so "logs" becomes "logs/" while an empty
   * string becomes "/".
   */
  private String ensureTrailingSeparator(String path){
    if(!path.endsWith("/") && !path.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
      path += '/';
    }
    return path;
  }

  public void setProductRoot(String value) {
    if (value != null){
      value = value.replaceAll("\\\\", "/"); //convert '\'s to '/' //$NON-NLS-1$ //$NON-NLS-2$
      // Trimming happens after the backslash swap, so "C:\App " becomes the root "C:/App/" and,
      // below, a bin path of "C:/App/bin/".
      m_root = ensureTrailingSeparator(value.trim());
      
      // Every subfolder is rebuilt from the new root, replacing any path set earlier through the
      // individual setters.
      m_bin = m_root + DEFAULT_BIN;
      m_lib = m_root + DEFAULT_LIB;
      m_cfg = m_root + DEFAULT_CFG;
      m_log = m_root + DEFAULT_LOG;
      m_vdb = m_root + DEFAULT_VDB;
      m_tmp = m_root + DEFAULT_TMP;
      m_kba = m_root + DEFAULT_KBA;
      // The VersionInfo built next receives value with slashes converted but not trimmed and
      // without the added separator, rather than m_root.
      m_ml = m_root + DEFAULT_ML;

      // Load the version information if the product root location was set
      CommonCore.setVersionInfo(new VersionInfo(value));
    }
  }

  public String getProductRoot() {
    return m_root;
  }

  /**
   * Each folder setter ignores null, then trims and adds a trailing separator. Unlike
   * setProductRoot, it leaves backslashes as given and does not prefix the root, so the stored
   * string is the trimmed value itself.
   */
  public void setBin(String value) {
    if (value != null)
      m_bin = ensureTrailingSeparator(value.trim());
  }

  public String getBin() {
    return m_bin;
  }

  public void setLib(String value) {
    if (value != null)
      m_lib = ensureTrailingSeparator(value.trim());
  }

  public String getLib() {
    return m_lib;
  }

  public void setConfig(String value) {
    if (value != null)
      m_cfg = ensureTrailingSeparator(value.trim());
  }

  public String getConfig() {
    return m_cfg;
  }

  public void setLogs(String value) {
    if (value != null)
      m_log = ensureTrailingSeparator(value.trim());
  }

  public String getLogs() {
    return m_log;
  }
  
  public void setVdb(String value) {
    if (value != null)
      m_vdb = ensureTrailingSeparator(value.trim());
  }

  public String getVdb() {
    return m_vdb;
  }

  /**
   * Joins the vdb path, "factory" and the language's toVdbString, placing the platform separator
   * between the last two; JAVA on a '/' system with the default root gives "./vdb/factory/java".
   */
  public File getVdbLanguageDirectory(Language.LANGUAGE language) {
    return new File(getVdb() + "factory" + File.separator + language.toVdbString()); //$NON-NLS-1$
  }
  
  public void setTemp(String value) {
    if (value != null)
      m_tmp = ensureTrailingSeparator(value.trim());
  }

  public String getTemp() {
    return m_tmp;
  }

  public void setKBArticles(String value) {
    if (value != null)
      m_kba = ensureTrailingSeparator(value.trim());
  }

  public String getKBArticles() {
    return m_kba;
  }
  
  public void setMl(String value) {
    if (value != null)
      m_ml = ensureTrailingSeparator(value.trim());
  }

  public String getMl() {
    return m_ml;
  }
}
