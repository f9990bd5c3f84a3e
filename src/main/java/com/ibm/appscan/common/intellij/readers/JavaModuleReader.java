/*
 * Reads one module's class path, output folder, web content, JDK home and source roots into
 * properties through a JavaModuleHandler.
 */
package com.ibm.appscan.common.intellij.readers;

import com.ibm.appscan.common.intellij.handlers.JavaModuleHandler;
import com.ibm.appscan.common.intellij.utils.IntelliJUtil;
import com.intellij.openapi.project.Project;

/**
 * Read from java module.
 *
 */
public class JavaModuleReader extends AbstractReader{
    private JavaModuleHandler m_handler = null;
    
    public JavaModuleReader(Project project, String module) {
        m_handler = new JavaModuleHandler(project, module);
    }
    

    /**
     *  Read from java module.
     */       
    public void read(){
        // An unknown module name leaves all five keys unset.
        if (m_handler.projectExists()){
            // The keys are set one by one, so an exception part-way leaves the earlier keys set
            // and the later ones missing; it is printed, not rethrown.
            try {
                setProperty(IntelliJUtil.CLASSPATH, m_handler.getClasspath());
                setProperty(IntelliJUtil.OUTPUT_DIR, m_handler.getOutputDir());
                setProperty(IntelliJUtil.WEB_CONTENT, m_handler.getWebContent());
                setProperty(IntelliJUtil.JDK_PATH, m_handler.getJDK());
                setProperty(IntelliJUtil.SRC_ROOT, m_handler.getSourceRoots());
            } catch (Exception e) {
                e.printStackTrace(); 
            }
        }
    }
}
