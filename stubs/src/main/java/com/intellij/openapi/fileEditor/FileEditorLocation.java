// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorLocation (not served): a place in an editor.
package com.intellij.openapi.fileEditor;

/**
 * A place in an editor.
 */
public interface FileEditorLocation {
}
