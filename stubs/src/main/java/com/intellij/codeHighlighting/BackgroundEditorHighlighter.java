// Stands in for the IntelliJ platform's com.intellij.codeHighlighting.BackgroundEditorHighlighter (not served): the highlighting an editor runs in the background.
package com.intellij.codeHighlighting;

/**
 * Background highlighting of an editor.
 */
public interface BackgroundEditorHighlighter {
}
