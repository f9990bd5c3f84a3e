package com.hcl.appscan.discovery.java.utils;

/**
 * All Java discovery strategies should implement this interface.
 */
public interface IJavaStrategy {

    /**
     * Adds the specified classpath contributor to this strategy.
     * 
     * @param classpathContributor The classpath contributor.
     */
    void addClasspathContributor(IClasspathContributor classpathContributor);

}
