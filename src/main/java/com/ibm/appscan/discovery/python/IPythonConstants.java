/*
 * Shared names for Python discovery, including the three file suffixes that both the collector and
 * the strategy match against lowercased file names.
 */
package com.ibm.appscan.discovery.python;

public interface IPythonConstants {

    public static final String PYTHON_EXTENSION = ".py"; //$NON-NLS-1$
    public static final String PYTHON_TOOLBOX_EXTENSION = ".pyt"; //$NON-NLS-1$
    public static final String PYTHON_WINDOWED_MODE_EXTENSION = ".pyw"; //$NON-NLS-1$
    public static final String CATEGORY_PYTHON = "category.python"; //$NON-NLS-1$
    public static final String PYTHON_COLLECTOR = "PythonCollector"; //$NON-NLS-1$
    public static final String PYTHON = "Python"; //$NON-NLS-1$
}
