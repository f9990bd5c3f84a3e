/*
 * Describes a Python scan target to the scan model. It gives fixed type and language names, a
 * single Python category and a file filter. The two-argument constructor starts it from a root
 * path and a file set, passing null as the second argument of init.
 */
package com.ibm.appscan.internal.discovery.python;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;
import com.ibm.appscan.discovery.python.IPythonConstants;

import java.io.File;
import java.util.Set;

public class PythonStrategy extends CustomFileCollectorStrategy implements IPythonConstants {


    /**
     * This path never calls init, so root and files stay unset here.
     */
    public PythonStrategy() {
        super();
    }

    public PythonStrategy(String file, Set<IScanFile> scanfiles) {
        init(new File(file), null, scanfiles);
    }

    public String getType() {
        return PYTHON;
    }

    public String getLanguageType() {
        return PYTHON;
    }

    public String getStrategyClass() {
        return this.getClass().getName();
    }

    protected String[] getCategories(IBuildInfo buildInfo) {
        return new String[]{CATEGORY_PYTHON};
    }

    /**
     * Any directory is accepted whatever its name. Files are accepted only with the three Python
     * suffixes, compared in lowercase.
     */
    protected boolean acceptFile(File file) {
        String lowerFileName = file.getName().toLowerCase();
        return (file.isDirectory() || (lowerFileName.endsWith(PYTHON_EXTENSION))
                || (lowerFileName.endsWith(PYTHON_TOOLBOX_EXTENSION))
                || (lowerFileName.endsWith(PYTHON_WINDOWED_MODE_EXTENSION)));
    }
}
