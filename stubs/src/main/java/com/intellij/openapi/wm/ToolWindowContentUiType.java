// Stands in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindowContentUiType (not served):
// how a tool window shows several contents (tabs or a combo).
package com.intellij.openapi.wm;

/**
 * How a tool window shows its contents.
 */
public enum ToolWindowContentUiType {
	/** As tabs. */
	TABBED,
	/** In a combo box. */
	COMBO;

	/**
	 * @param name "tabs" or "combo".
	 * @return the type; tabs for any other name.
	 */
	public static ToolWindowContentUiType getInstance(String name) {
		return "combo".equals(name) ? COMBO : TABBED; //$NON-NLS-1$
	}
}
