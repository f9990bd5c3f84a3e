/*
 * Collects .jsp and .jspx files by replacing each accepted source file with the class files that
 * the configured JSP compiler produced for it. The compiler object is read from the proxy's
 * properties on every call to process. It must already have run, because only its success flag and
 * its output lookup are used here. A JSP whose compiler failed, or that maps to no class file, is
 * still recorded but marked excluded.
 */
package com.ibm.appscan.internal.discovery.jsp;

import com.hcl.appscan.discovery.java.utils.JDKHelper;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.validation.CompileError;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.discovery.dir.BaseCollector;
import com.ibm.appscan.discovery.jsp.Messages;
import com.ibm.appscan.discovery.jsp.compilers.BaseJSPCompiler;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * JSP collector for .jsp and .jspx files. If no JSP compiler is available, this collector
 * reports an error once and collects nothing.
 * 
 */
public class JSPCollector extends BaseCollector {

  /**
   * Cleared after the first missing-compiler report, so that error is raised once per collector
   * rather than once per JSP.
   */
  private boolean m_hasCompiler = true;
  private IScanTargetProxy m_proxy;

  /**
   * Constructor.
   * 
   * @param proxy the scan proxy.
   * @param includes the includes.
   * @param excludes the excludes.
   */
  JSPCollector(IScanTargetProxy proxy, Set<StringPattern> includes, Set<StringPattern> excludes) {
    super(includes, excludes);
    m_proxy = proxy;
  }

  @Override
  public void process(File file, String path, IProgress progress) {
    if (acceptFile(file)) {
      Object object = m_proxy.getProperties().get(BaseJSPCompiler.JSP_COMPILER_KEY);
      if (!(object instanceof BaseJSPCompiler)) {
        if (m_hasCompiler) {
          m_proxy.getErrorManager().reportError(Messages.getMessage("no.jsp.compiler"), BaseJSPCompiler.JSP_COMPILER_KEY, null, 0, null);
          m_hasCompiler = false;
        }
      } else {
        BaseJSPCompiler compiler = (BaseJSPCompiler)object;

        if (compiler.isSuccess()) {
          // Compile successful - get the compiled classes
          File[] compiledClasses = compiler.getCompiledClasses(path, progress);
          // The path is relative to the webapp root. An empty result means that either no servlet
          // mapping or no class file was found for it.
          if (compiledClasses.length != 0) {
            for (File compiledClass : compiledClasses) {
              IScanFile scanFile = ScanModelFactory.newScanFile(compiledClass);
              // Every class file, including inner classes, points back to the same JSP source, so
              // findings map to the page.
              scanFile.setSourcePath(m_proxy.getSourceAbsolutePath(path));
              scanFile.setExcluded(isFileUserExcluded(file));
              getCollectedFiles().add(scanFile);
            }
          } else {
            // Didn't find the compiled classes - prepare and log an error message.
            addExcludedFile(path);
            // The same text goes into the validation issues as a severe compile error and into the
            // log as a warning.
            String error = Messages.getMessage("err.jsp.compile", path);
            m_proxy.getValidationIssues().add(new CompileError(file, error, IValidationIssue.SEVERITY.SEVERE)); 
            Message message = new Message(Message.WARNING, error);
            message.setMessageSource(message.new MessageSource(m_proxy.getPath(), file.getAbsolutePath(), 0));
            m_proxy.getLogManager().log(message);
          }
        } else {
          // A failed compilation excludes every JSP without per-file errors, since the compiler's
          // own run reports that failure.
          addExcludedFile(path);
        }
      }
    }
  }

  @Override
  public Set<IScanFile> getScanFiles() {
    // JDK properties are set only when something was collected. An I/O failure is reported against
    // the jdk_path key instead of being thrown.
    if (!getCollectedFiles().isEmpty()) {
      try {
        JDKHelper.setJDKProperties(m_proxy);
      } catch (IOException e) {
        m_proxy.getErrorManager().reportError(e.getMessage(), "jdk_path", null, 0, e);
      }
    }
    return getCollectedFiles();
  }

  @Override
  protected String getFileExtensionSetName() {
    return "jsp";
  }

  protected Set<String> getFileExtensions() {
    Set<String> fileExtensions = new HashSet<>();
    fileExtensions.add("jsp");
    fileExtensions.add("jspx");

    return fileExtensions;
  }

  /**
   * Excluded entries are built from the relative path alone, because there is no class file to
   * attach.
   */
  private void addExcludedFile(String path) {
    IScanFile scanFile = ScanModelFactory.newScanFile(path);
    scanFile.setSourcePath(path);
    scanFile.setExcluded(true);
    getCollectedFiles().add(scanFile);
  }

}
