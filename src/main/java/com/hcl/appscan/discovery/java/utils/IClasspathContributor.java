package com.hcl.appscan.discovery.java.utils;

/**
 * This interface is implemented in strategies that contribute to a classpath.
 */
public interface IClasspathContributor {

    /**
     * Return a string that contains a classpath segment.
     *
     * @return The classpath segment. 
     */
    String getClasspath();

}
