// Stands in for the IntelliJ platform's com.intellij.openapi.components.ApplicationComponent (not
// served): an application-level component (the plug-in only uses the type as a logger category).
package com.intellij.openapi.components;

/**
 * An application component.
 */
public interface ApplicationComponent {
}
