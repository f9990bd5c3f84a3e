// Stands in for the IntelliJ platform's com.intellij.openapi.compiler.CompileContext (not served): the
// state of a finished build.
package com.intellij.openapi.compiler;

import java.util.List;

/**
 * The context of a build.
 */
public interface CompileContext {

	/**
	 * @return the compiler's error messages.
	 */
	List<String> getErrorMessages();
}
