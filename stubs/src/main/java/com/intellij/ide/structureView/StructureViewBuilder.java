// Stands in for the IntelliJ platform's com.intellij.ide.structureView.StructureViewBuilder (not served): the structure view of an editor's file.
package com.intellij.ide.structureView;

/**
 * Builds the structure view of a file.
 */
public interface StructureViewBuilder {
}
