package com.ibm.appscan.eclipse.plugin;

import com.ibm.appscan.common.CommonCore;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Initializes a classpath variable to the product root directory.
 */
public class CPVInitializer extends ClasspathVariableInitializer {

  /**
   * The name of the variable, as plugin.xml declares it.
   */
  public static final String VARIABLE = "APPSCAN_INSTALL_DIR"; //$NON-NLS-1$

  public CPVInitializer() {
  }

  @Override
  public void initialize(String variable) {
    try {
      // JDT calls this when the variable is first needed. A failure is only logged, leaving the
      // variable unset.
      JavaCore.setClasspathVariable(variable, new Path(CommonCore.getDirectoryLocator().getProductRoot()), new NullProgressMonitor());
    }
    catch (JavaModelException e) {
      Activator.getDefault().handle(e);
    }
  }

}
