// Stands in for the IntelliJ platform's com.intellij.openapi.editor.ScrollType (not served): where the
// caret is scrolled to.
package com.intellij.openapi.editor;

/**
 * Where to scroll the caret.
 */
public enum ScrollType {
	/** As little as needed. */
	RELATIVE,
	/** To the centre. */
	CENTER,
	/** Only if it is out of view. */
	MAKE_VISIBLE
}
