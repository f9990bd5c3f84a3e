/*
 * Wraps an IntelliJ project, either given directly or loaded from a path, and lists the names of
 * its Java modules. Those names are what the provider checks a requested module against before
 * building a module reader.
 */
package com.ibm.appscan.common.intellij.handlers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * To handle the project
 *
 */
public class ProjectHandler {
    public static final String JAVA_MODULE = "JAVA_MODULE";
    private Project m_project  = null;
    
    public ProjectHandler(Project project){
        m_project = project;
    }
    
    public ProjectHandler(String path) throws Exception{
        ProjectManagerEx pm = ProjectManagerEx.getInstanceEx();
        // Loading from a path goes through ProjectManagerEx and may throw if the project cannot be
        // loaded.
        m_project = pm.loadProject(path);
    }
    public List<String> getJavaModules(){
        ArrayList<String> modules = new ArrayList<String>();
        // When no module type with this ID is registered, the method returns an empty list rather
        // than failing.
        ModuleType javaModuleType = ModuleTypeManager.getInstance().findByID(JAVA_MODULE);
       
        if (javaModuleType!= null){
            Iterator<Module> moduleIter = ModuleUtil.getModulesOfType(m_project, javaModuleType).iterator();
            while (moduleIter.hasNext()){
                Module module =  moduleIter.next();
                modules.add(module.getName());
            }
        }
        return modules;
    }
    
    public Project getProject(){
        return m_project;
    }
}
