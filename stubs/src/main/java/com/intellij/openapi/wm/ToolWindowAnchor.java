// Stands in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindowAnchor (not served): the side
// of the IDE window a tool window is docked to.
package com.intellij.openapi.wm;

/**
 * A side of the IDE window.
 */
public enum ToolWindowAnchor {
	/** Bottom. */
	BOTTOM
}
