package com.ibm.appscan.discovery.jsp.compilers;

import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.ProcessRunner.StreamHandler;
import com.ibm.appscan.discovery.jsp.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * JSP compiler that launches an executable which performs the compilation.
 */
public abstract class ExternalJSPCompiler extends BaseJSPCompiler {

  /**
   * This is set by initLog and closed at the end of each compile. It is null when there is no
   * working directory or when the file could not be opened.
   */
  private PrintWriter m_log = null;
  
  protected ExternalJSPCompiler(String[] classpathEntries) {
    super(classpathEntries);
  }
  
  /**
   * This creates or overwrites compile.log in the working directory and writes the configured
   * compiler name first. An IOException is logged as a message and is not thrown.
   */
  protected final PrintWriter initLog() {
    File dir = m_proxy.getWorkingDirectory();
    if (dir != null) {
      dir.mkdirs();
      File log = new File(dir, "compile.log");

      try {
        m_log = new PrintWriter(new BufferedWriter(new FileWriter(log)));
        m_log.println(Messages.getMessage("building.with", m_proxy.getBuildInfo().getProperty(BaseJSPCompiler.JSP_COMPILER_KEY)));
      } catch (IOException e) {
        Message message = new Message(Message.WARNING, e.getMessage());
        message.setMessageSource( message.new MessageSource(m_proxy.getPath(), null));
        m_proxy.getLogManager().log(message);
      } 
    }
    return m_log;
  }
  
  /**
   * Get the output stream handler.  By default, the output is written to the compile log,
   * or to standard output if there is no log.
   * @return The stream handler for 'standard' output from the compiler process.
   */
  protected StreamHandler getOuputHandler() {
    // Make sure the log writer is properly initialized
    initLog();
    
    return new StreamHandler() {
      protected void handle(String line) {
        // Output goes to standard output when no log could be opened.
        if (m_log == null)
          System.out.println(line);
        else
          m_log.println(line);
      } 
    };
  }
  
  /**
   * Get the error stream handler.  By default, no handler is provided.
   * Override this method for custom error output collection.
   * @return The stream handler for error output from the compiler process.
   */
  protected StreamHandler getErrorHandler() {
    return null;
  }
  
  /**
   * Map the return code method for custom return codes from the compiler.
   * @param rc the return code.
   * @return (int) The mapped return code.
   */
  protected int mapRC(int rc) {
    return rc;
  }
  
  /**
   * Launch an external process to compile the JSPs.
   * @param env A map of environment variables for the compiler process.
   * @param args the command line arguments to pass to the compiler.
   * @return The mapped return code - 0 for success.
   * @throws IOException
   */
  protected final int compile(Map<String, String> env, String... args) throws IOException {
    // The value stays -1 if run throws. The exception propagates after the log is closed.
    int rc = -1;
    // Invoke the compiler
    ProcessRunner runner = new ProcessRunner(args);
    if (env != null) {
      runner.environment().putAll(env);
    }
    try {
      // Requesting the output handler here calls initLog, so each compile reopens compile.log. A
      // nonzero mapped code is reported and still returned.
      rc = mapRC(runner.run(getOuputHandler(), getErrorHandler()));
      if (rc != 0)
        m_proxy.getErrorManager().reportError(Messages.getMessage("err.jsp.compiler.rc", rc));
    } finally {
      // The log is closed even when run throws.
      IOUtil.close(m_log);
    }
    return rc;
  }
  
  /**
   * Launch an external process to compile the JSPs.
   * @param args the command line arguments to pass to the compiler.
   * @return The mapped return code - 0 for success.
   * @throws IOException
   */
  protected final int compile(String... args) throws IOException {
    return compile(null, args);
  }
}
