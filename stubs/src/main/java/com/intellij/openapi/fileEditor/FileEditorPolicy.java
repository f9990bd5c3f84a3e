// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorPolicy (not served):
// how a provider's editor sits beside the default (text) editor.
package com.intellij.openapi.fileEditor;

/**
 * Placement of a provider's editor.
 */
public enum FileEditorPolicy {
	/** Instead of the default editor. */
	HIDE_DEFAULT_EDITOR
}
