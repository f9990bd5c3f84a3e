// Stands in for the IntelliJ platform's com.intellij.openapi.editor.VisualPosition (not served): a line
// and column as shown (the stand-in folds nothing, so it equals the logical one).
package com.intellij.openapi.editor;

/**
 * A shown line and column.
 */
public class VisualPosition {

	/** The line, from 0. */
	public final int line;
	/** The column, from 0. */
	public final int column;

	/**
	 * @param line the line, from 0.
	 * @param column the column, from 0.
	 */
	public VisualPosition(int line, int column) {
		this.line = line;
		this.column = column;
	}
}
