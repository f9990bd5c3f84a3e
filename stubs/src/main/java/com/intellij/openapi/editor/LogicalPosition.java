// Stands in for the IntelliJ platform's com.intellij.openapi.editor.LogicalPosition (not served): a
// line and column of a document, counted from 0.
package com.intellij.openapi.editor;

/**
 * A line and column.
 */
public class LogicalPosition {

	/** The line, from 0. */
	public final int line;
	/** The column, from 0. */
	public final int column;

	/**
	 * @param line the line, from 0.
	 * @param column the column, from 0.
	 */
	public LogicalPosition(int line, int column) {
		this.line = line;
		this.column = column;
	}
}
