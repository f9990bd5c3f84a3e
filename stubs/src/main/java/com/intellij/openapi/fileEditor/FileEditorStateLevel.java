// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorStateLevel (not served): how much of an editor's state is asked for.
package com.intellij.openapi.fileEditor;

/**
 * How much of an editor's state is asked for.
 */
public enum FileEditorStateLevel {
}
