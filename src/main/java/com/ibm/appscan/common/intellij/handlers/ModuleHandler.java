/*
 * Base for handlers that resolve a module by name in a project and report its build locations. The
 * module is looked up once in the constructor and kept in a field that subclasses read; it stays
 * null when no module has that name, which projectExists reports.
 */
package com.ibm.appscan.common.intellij.handlers;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

/**
 * 
 * Abstract class for handle modules.
 *
 */

public abstract class ModuleHandler {
    /**
     * The project
     */
    protected Project m_project;
    
    /**
     * The module
     */
    protected Module m_module = null;

    public ModuleHandler(Project project, final String module) {
        m_project = project;
        // The module lookup runs inside a read action, since IntelliJ requires read access for
        // reading the project model.
        ApplicationManager.getApplication().runReadAction( new Runnable() {
            public void run() {
                m_module = ModuleManager.getInstance(m_project).findModuleByName(module);
            }            
        });
    }

    public boolean projectExists() {
        return m_module != null;
    }

    /**
     * Get the output directory of the module
     */
    public abstract String getOutputDir() throws Exception;

    /**
     * Get the source root directories.
     */
    public abstract String getSourceRoots() throws Exception;
    
    public boolean hasWebFacet(Module m_module){
        boolean hasWebFacet = false;
        Facet[] facets = FacetManager.getInstance(m_module).getAllFacets();
        for (Facet facet: facets){
            // The match ignores case, so a facet named "Web" or "WEB" also counts.
            if(facet.getName().equalsIgnoreCase("web"))
                hasWebFacet = true;
        }
        return hasWebFacet;
    }
}
