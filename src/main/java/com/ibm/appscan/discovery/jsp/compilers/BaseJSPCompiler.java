package com.ibm.appscan.discovery.jsp.compilers;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.discovery.jsp.Messages;
import com.ibm.appscan.internal.discovery.jsp.compilers.ServletMappings;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Base class for the JSP compilers.
 */
public abstract class BaseJSPCompiler
{
  /**
   * The key for the JSP compiler property
   */
  public static final String JSP_COMPILER_KEY = "jsp_compiler";
  
  /**
   * The key for the web server type property
   */
  public static final String WEB_SERVER_TYPE = "web_server_type";
  
  /**
   * Don't use JSP compiler
   */
  public static final String JSP_COMPILER_NONE = "NONE";
  
  /**
   * Use default JSP compiler for web server type
   */
  public static final String JSP_COMPILER_DEFAULT = "Default Tomcat JSP Compiler";
  
  /**
   * The classpath entries are joined once, at construction. exec appends the result to the scan
   * classpath.
   */
  private String m_serverClasspath;
  protected IScanTargetMinProxy m_proxy;
  protected File m_webapp;
  protected File m_outDir;
  /**
   * This stays false unless run returns true. An exception thrown from run leaves it false.
   */
  private boolean m_success = false;
  /**
   * This stays null until initMappings finds an existing descriptor. While it is null, the public
   * getCompiledClasses always returns an empty array.
   */
  private ServletMappings m_mappings = null;

  protected BaseJSPCompiler(String[] classpathEntries) {
    m_serverClasspath = ClasspathUtil.joinPaths(classpathEntries);
  }
  
  /**
   * Get the classpath for the application server binaries.  This is the set of
   * libraries in the application server install that are needed to compile the JSPs.
   * 
   * It is built from the classpath entries passed to the constructor.
   * @return The server classpath.
   */
  public final String getServerClasspath() {
    return m_serverClasspath;
  }
  
  /**
   * Get the type of web server supported by this JSP compiler, i.e. Tomcat.
   * @return The web server type.
   */
  public abstract String getServerType();
  
  /**
   * Initialize with the proxy and output directories.
   * @param proxy the proxy.
   * @param webapp the path to the top level web application.
   * @param outDir the output folder for the compiler.
   */
  public void init(IScanTargetMinProxy proxy, File webapp, File outDir) {
    m_proxy = proxy;
    m_webapp = webapp;
    m_outDir = outDir;
  }
  
  /**
   * init must be called first, because a read failure is reported through m_proxy. A missing
   * descriptor leaves the mappings null. A failed read still keeps the mappings object, so later
   * lookups go through whatever was read.
   */
  protected final void initMappings(File descriptor) {
    if (descriptor.exists()) {
      m_mappings = new ServletMappings(descriptor);
      try {
        m_mappings.read();
      } catch (Exception e) {
        m_proxy.getErrorManager().reportError(e.getMessage(), e);
      } 
    } 
  }
  
  /**
   * Run.
   * @param progress the progress indicator.
   * @return True for success, false for failure.
   * @throws Exception
   */
  protected abstract boolean run(IProgress progress) throws Exception;
  
  /**
   * Execute the compiler.
   * @param progress the progress indicator.
   */
  public final void exec(IProgress progress) {
    // The output folder is created before run so that subclasses can write into it.
    m_outDir.mkdirs();
    try {
      m_success = run(progress);
    } catch (Exception e) {
      // Exceptions from run are reported, not rethrown, so the server classpath is appended below
      // even after a failure.
      m_proxy.getErrorManager().reportError(Messages.getMessage("err.jsp.compiler"), e);
    } 
    
    // Append all server classpath entries to the scan's classpath
    ClasspathUtil.appendToClasspath(m_serverClasspath, m_proxy);
  }
  
  /**
   * Check if the compilation was a success.
   * @return True for success, false for failure.
   */
  public final boolean isSuccess() {
    return m_success;
  }
  
  /**
   * Get the compiled classes for the given class file path, including its inner classes.
   * @param clazz the path to the class file, relative to the out dir.
   * @return The compiled classes from the output directory for the class file path.
   */
  private File[] getCompiledClasses(String clazz) {
    // The result lists the primary class first, then its inner classes. The array is empty when
    // the primary class file does not exist.
    File primaryClass = new File(m_outDir, clazz);
    if (primaryClass.exists()) {
      final String primaryClassName = primaryClass.getName();
      File[] innerClasses = primaryClass.getParentFile().listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          if (name.toLowerCase().endsWith(".class")) {
            // Only the text before the first '$' is compared. For "index_jsp.class", the files
            // "index_jsp$1.class" and "index_jsp$A$B.class" match, but "index_jspx$1.class" does
            // not.
            int dollar = name.indexOf('$');
            if (dollar != -1) {
              // Inner class - check if it corresponds to the primary class
              name = name.substring(0, dollar);
              if (primaryClassName.equals(name + ".class")) 
                return true;
            } 
          } 
          return false;
        } 
      });
      
      int size;
      // listFiles returns null on an I/O error, and that case is treated as having no inner
      // classes.
      if (innerClasses != null && (size = innerClasses.length) != 0) {
        // Found inner classes
        File[] classes = new File[size + 1];
        classes[0] = primaryClass;
        System.arraycopy(innerClasses, 0, classes, 1, size);
        return classes;
      } 
      return new File[] { primaryClass };
    } 
    return new File[0];
  }
  
  /**
   * Get the compiled classes for the given JSP path.
   * @param jspPath the JSP path, relative to the webapp root.
   * @param progress the progress indicator.
   * @return An array of compiled classes that correspond to the JSP file.
   */
  public File[] getCompiledClasses(String jspPath, IProgress progress) {
    if (m_mappings != null) {
      // Servlet mappings are rooted at the webapp
      jspPath = '/' + jspPath;
      // For example, "pages/a.jsp" is looked up as "/pages/a.jsp". If no servlet is mapped, the
      // result is an empty array.
      String clazz = m_mappings.getServletClass(jspPath);
      if (clazz != null) {
        // For example, "org.apache.jsp.a_jsp" becomes "org/apache/jsp/a_jsp.class", resolved under
        // the output folder.
        clazz = clazz.replace('.', '/') + ".class";
        return getCompiledClasses(clazz); 
      } 
    } 
    return new File[0];
  }
}
