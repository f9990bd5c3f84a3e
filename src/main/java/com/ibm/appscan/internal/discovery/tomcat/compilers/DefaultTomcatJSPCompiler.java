/*
 * Compiles a webapp's JSPs by starting a separate Java process that runs JasperRunner. Its
 * CLASSPATH is the shared analyzer jar followed by getCompilerClasspath. run writes a four-line
 * UTF-8 argument file, launches the process, and on success loads servlet mappings from the
 * web.xml in the output directory. m_webapp, m_outDir and m_proxy come from the superclass and
 * must be set before run.
 */
package com.ibm.appscan.internal.discovery.tomcat.compilers;

import com.hcl.appscan.discovery.java.utils.JDKHelper;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.discovery.jsp.compilers.ExternalJSPCompiler;
import com.ibm.appscan.discovery.tomcat.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Map;

public class DefaultTomcatJSPCompiler extends ExternalJSPCompiler {
  
  /**
   * The default classpath is the glob of every jar in the product's tc directory.
   */
  DefaultTomcatJSPCompiler() {
    super(new String[] {
      CommonCore.getDirectoryLocator().getProductRoot()+"tc/*"  //$NON-NLS-1$
    });
  }
  
  protected DefaultTomcatJSPCompiler(String[] entries) {
    super(entries);
  }
  
  @Override
  public String getServerType() {
    return "TOMCAT"; //$NON-NLS-1$
  }

  /**
   * Subclasses override this to add entries. run places the result after the shared jar.
   */
  protected String getCompilerClasspath() {
    return getServerClasspath();
  }

  private File createInputFile() throws IOException {
    PrintStream ps = null;
    // The argument file sits in the parent of the output directory, so it stays out of the
    // compiled output. Each run overwrites it.
    File f = new File(m_outDir.getParentFile(),"compiler.args"); //$NON-NLS-1$
    
    try {
      //Must use UTF-8
      ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)), true,"UTF-8"); //$NON-NLS-1$
      //1 - Webapp Path
      ps.println(m_webapp.getPath());
      //2 - Output directory
      ps.println(m_outDir.getPath());
      //3 - class_path1; class_path2,...
      IBuildInfo bi = m_proxy.getBuildInfo();
      String cp = ClasspathUtil.joinPaths(new String[] {
        bi.getProperty("classpath") //$NON-NLS-1$
        ,
        bi.getProperty("additional_classpath") //$NON-NLS-1$
      });
      // The classpath line is always written, empty when there is none, so that the compiler
      // args are always line 4; "NoJSPArgs" stands for no args.
      ps.println(cp);
      //4 - compiler args
      String ca = bi.getProperty("jsp_compiler_args"); //$NON-NLS-1$
      if (ca!=null && !ca.isEmpty()) ps.println(ca);
      else ps.println("NoJSPArgs"); //$NON-NLS-1$
    }
    finally {
      // Closing in finally flushes the buffered stream and releases the file even when writing
      // fails.
      IOUtil.close(ps);
    }
    
    return f;
  }
  
  @Override
  protected int mapRC(int rc) {
    // The exact-class check limits this mapping to DefaultTomcatJSPCompiler itself. Here rc 3
    // flags the scan incomplete, logs the code and still returns 0, while in a subclass the same
    // rc goes to the superclass mapping.
    if (getClass().equals(DefaultTomcatJSPCompiler.class)) {
      if(rc == 0)
        m_proxy.flagScanIncomplete(false);
      else{
        m_proxy.flagScanIncomplete(true);
        
        m_proxy.getLogManager().log(new Message(
                2, Messages.getMessage("err.jsp.compiler.rc",rc))); //$NON-NLS-1$
      }        
      return 0;
    }
    else return super.mapRC(rc);
  } 
  
  @Override
  protected boolean run(IProgress monitor) throws Exception {
    String shared = CommonCore.getDirectoryLocator().getLib()+"com.static.analyzer.shared.jar"; //$NON-NLS-1$
        
    Map<String,String> env = new Hashtable<String,String>();
    // The shared jar comes before the compiler classpath, so its classes take precedence when
    // names collide.
    env.put("CLASSPATH", String.join(File.pathSeparator,shared, getCompilerClasspath())); //$NON-NLS-1$
    
    File inputFile = createInputFile();
    
    String[] cmdline = new String[] {
      JDKHelper.getJavaExec(m_proxy),
      "com.ibm.appscan.shared.utils.JasperRunner",  //$NON-NLS-1$
      inputFile.getAbsolutePath()
    };
    
    // On a non-zero result the mappings are not read and run reports failure.
    if (compile(env,cmdline)!=0) return false;
    
    // Mappings are read from the web.xml that JasperRunner writes into the output directory.
    initMappings(new File(m_outDir,"web.xml")); //$NON-NLS-1$
    return true;
  }
}
