/*
 * Reads the project's Java module names into the MODULES property through a ProjectHandler.
 */
package com.ibm.appscan.common.intellij.readers;

import com.ibm.appscan.common.intellij.handlers.ProjectHandler;
import com.ibm.appscan.common.intellij.utils.IntelliJUtil;
import com.intellij.openapi.project.Project;

/**
 * Read from project files.
 *
 */
public class ProjectReader extends AbstractReader{
    
    private ProjectHandler m_handler = null;
    public ProjectReader(Project project){
        m_handler = new ProjectHandler(project);
    }
    
    public ProjectReader(String path) throws Exception{
        m_handler = new ProjectHandler(path);
    }
    
    
    /**
     * Read the java module name.
     */
    public void read(){
        String modules = "";
        for (String module: m_handler.getJavaModules()){
            // Every name gets a trailing semicolon, so modules a and b give "a;b;", and no modules
            // give an empty string.
            modules += module+";";
        }
        setProperty(IntelliJUtil.MODULES, modules);
    }
}
