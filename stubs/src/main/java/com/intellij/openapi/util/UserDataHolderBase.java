// Stands in for the IntelliJ platform's com.intellij.openapi.util.UserDataHolderBase (not served): a holder of data that others attach to an object.
package com.intellij.openapi.util;

/**
 * Holds data that others attach to an object.
 */
public class UserDataHolderBase {
}
