/*
 * Pairs a reader with a property writer, so read fills Properties from the IntelliJ model and
 * write hands them to the writer. With a project alone the reader lists Java modules; with a
 * module name it reads that module's build settings, but only when the name is among the project's
 * Java modules. read must run before write or getProperties for them to carry any values.
 */
package com.ibm.appscan.common.intellij.providers;

import com.ibm.appscan.common.intellij.handlers.ProjectHandler;
import com.ibm.appscan.common.intellij.readers.IReader;
import com.ibm.appscan.common.intellij.readers.JavaModuleReader;
import com.ibm.appscan.common.intellij.readers.ProjectReader;
import com.ibm.appscan.common.intellij.writers.IWriter;
import com.ibm.appscan.common.intellij.writers.IntelliJPropertyWriter;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Properties;

/**
 * IntelliJProvider class.
 *
 */
public class IntelliJProvider{
    private IWriter m_writer = null;
    private IReader m_reader = null;
    
    public IntelliJProvider(Project project){
        m_writer = new IntelliJPropertyWriter();
        m_reader = new ProjectReader(project);
    } 
    
    /**
     * The reader is null when the module is not a Java module of the project; read() then does
     * nothing and getProperties() and write() give no properties.
     */
    public IntelliJProvider(Project project, String module){
        m_writer = new IntelliJPropertyWriter();
        m_reader = initReader(project, module); 
    } 
    
    public IntelliJProvider(String[] items) throws Exception{
        m_writer = new IntelliJPropertyWriter();
        // One item is taken as a project path; otherwise items[0] is the project path and items[1]
        // the module, any further items being ignored.
        if (items.length == 1){
            m_reader = new ProjectReader(items[0]);
        }else{
            m_reader = initReader(items[0], items[1]);
        }
    }
    
    public IReader getReader(){
        return m_reader;
    }
    
    /**
     * Read the IntelliJ workspace
     */
    public void read(){
        if (m_reader != null){
            m_reader.read();
        }
    }
    
   
    /**
     * Write the IntelliJ workspace
     */
    public void write(){
        m_writer.write(getProperties());
    }
    
    public Properties getProperties() {
        return m_reader == null ? new Properties() : m_reader.getProperties();
    }
    
    private IReader initReader(ProjectHandler handler, String module){
        List<String> javaProjects = handler.getJavaModules();
        // A name that is not a Java module of the project leaves the reader null rather than
        // throwing.
        boolean bIsJavaMoudule = javaProjects.contains(module);
        if ( bIsJavaMoudule){
            return new JavaModuleReader(handler.getProject(), module);
        }
        return null;
    }
    
    private IReader initReader(Project project, String module){
        // Both overloads build a ProjectHandler and share the check above, differing only in
        // whether the project is given or loaded from a path.
        return initReader(new ProjectHandler(project), module);
    }
   
    private IReader initReader(String project, String module) throws Exception{
        return initReader(new ProjectHandler(project), module);
    }
}
