// Stands in for the IntelliJ platform's com.intellij.openapi.compiler.CompileStatusNotification (not
// served): told when a build ends.
package com.intellij.openapi.compiler;

/**
 * Told when a build ends.
 */
public interface CompileStatusNotification {

	/**
	 * @param aborted true if the build was stopped.
	 * @param errors the number of errors.
	 * @param warnings the number of warnings.
	 * @param compileContext the build's context.
	 */
	void finished(boolean aborted, int errors, int warnings, CompileContext compileContext);
}
