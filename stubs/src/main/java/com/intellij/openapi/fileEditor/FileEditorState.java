// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorState (not served): the state of an editor, kept when it is closed.
package com.intellij.openapi.fileEditor;

/**
 * The state of an editor.
 */
public interface FileEditorState {

	/**
	 * The state of an editor that keeps none.
	 */
	FileEditorState INSTANCE = new FileEditorState() {
	};
}
