package com.ibm.appscan.intellij.plugin.results;

/**
 * Interface for classes that display results.
 */
public interface IResultsViewer
{
    /**
     * Displays the results represented by this viewer.
     * @return <code>true</code> if successful.
     */
    boolean display(); 
}
