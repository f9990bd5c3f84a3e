// Stands in for the IntelliJ platform's com.intellij.openapi.compiler.CompileScope (not served): the
// modules a build covers.
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;

/**
 * What a build covers.
 */
public interface CompileScope {

	/**
	 * @return the modules to build.
	 */
	Module[] getAffectedModules();
}
