// Stands in for the IntelliJ platform's com.intellij.ui.table.JBTable (not served): the platform's
// table, here a Swing one.
package com.intellij.ui.table;

import javax.swing.JTable;

/**
 * A table.
 */
public class JBTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * An empty table.
	 */
	public JBTable() {
	}
}
