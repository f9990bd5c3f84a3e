// Stands in for the IntelliJ platform's com.intellij.openapi.editor.ScrollType (not served): where the
// caret is scrolled to.
package com.intellij.openapi.editor;

/**
 * Where to scroll the caret.
 */
public enum ScrollType {
	/** To the centre. */
	CENTER
}
