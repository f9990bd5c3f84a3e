/*
 * Holds the Properties that a reader fills in read and returns the same object from getProperties,
 * so later reads add to or overwrite keys in place.
 */
package com.ibm.appscan.common.intellij.readers;

import java.util.Properties;

/**
 * Abstract class of IReader interface.
 *
 */
public abstract class AbstractReader implements IReader{

    private Properties m_props = new Properties();

    protected void setProperty(String key, String value) {
        m_props.setProperty(key, value);
    }
    
    public Properties getProperties() {
        return m_props;
    }
    
    abstract public void read();
}
