package com.ibm.appscan.common.intellij.readers;

import java.util.Properties;

/**
 * Interface for read from IntelliJ workspace
 *
 */
public interface IReader {
    /**
     * Fills the properties that getProperties() then returns.
     */
    public void read();
    public Properties getProperties();
}
