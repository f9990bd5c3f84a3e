/*
 * Collects the build settings of one Java module for a scan: compiler output folder, class path,
 * JDK home, source roots and web content roots. getClasspath walks the module's order entries
 * through getClasspathEntries and appends the module's own output folder last, and getSourceRoots
 * and getWebContent split source roots on whether they hold WEB-INF/web.xml. Each method reads the
 * module looked up by the base class, so callers check projectExists first.
 */
package com.ibm.appscan.common.intellij.handlers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.WebModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Java module handler.
 *
 */
public class JavaModuleHandler extends ModuleHandler {
    public JavaModuleHandler(Project project, String module) {
        super(project, module);
    }

    public String getOutputDir() throws Exception {
        return getOutputDir(m_module, false);
    }

    /**
     * Get the output directory of a specified java module.
     */
    private String getOutputDir(Module module, boolean includeTests) {
        VirtualFile outputVF = null;
       
        // A module that inherits its output path resolves to its own production folder under the
        // project-wide compiler output.
        outputVF = CompilerModuleExtension.getInstance(module).getCompilerOutputPath();

        // Gives an empty string, not null, when no compiler output path is set, so callers can
        // concatenate it directly.
        return outputVF == null ? "" : outputVF.getCanonicalPath();
    }

    /**
     * Get the additional classpath. This needs to include all imported libraries built on top of
     * this base module's output directory.
     */
    public String getClasspath() throws Exception {
        // Entries are joined with a trailing separator each, and the output folder comes last,
        // e.g. {a.jar, b.jar} and /out give "a.jar:b.jar:/out:" on Unix.
        String classpath = "";
        OrderEnumerator orderEnumerator = ModuleRootManager.getInstance(m_module).orderEntries();
        Set<String> entries = getClasspathEntries(orderEnumerator, true);
        for (String entry: entries) {
            classpath += entry + File.pathSeparator;
        }
        return classpath + getOutputDir() + File.pathSeparator;
    }

    private Set<String> getClasspathEntries(OrderEnumerator entries, boolean processModules) {
        // A LinkedHashSet keeps the first-seen order of entries and drops a jar or folder reached
        // through more than one dependency.
        final LinkedHashSet<String> classpath = new LinkedHashSet<String>(); 
        entries.forEachLibrary(new Processor<Library>(){             
            @Override
            public boolean process(Library library) {
                VirtualFile[] vFiles = library.getFiles(OrderRootType.CLASSES);
                if (vFiles != null) {
                    for (int i = 0; i < vFiles.length; i++){
                        VirtualFile vFile = vFiles[i];
                        // Only jar-backed class roots are kept; class folders on other file
                        // systems are skipped. getVirtualFileForJar turns the jar's root entry
                        // into the jar file itself, so its path is the archive, not a path inside
                        // it.
                        if (vFile.getFileSystem().getProtocol().equals("jar")){
                            VirtualFile file = JarFileSystem.getInstance().getVirtualFileForJar(vFile);
                            if (file != null && file.exists()){
                                classpath.add(file.getCanonicalPath());
                            }
                        }
                    }
                }
                return true;
            }
        });      
        
        if (processModules) {
            entries.forEachModule(new Processor<Module>() {

                @Override
                public boolean process(Module module) {
                    // A dependent module contributes its own output folder, which may be an empty
                    // string when it has none, followed by its jar libraries.
                    classpath.add(getOutputDir(module, false));
                    OrderEnumerator orderEnumerator = ModuleRootManager.getInstance(module).orderEntries();
                    // Passing false stops this nested walk from visiting further modules, so each
                    // call goes at most one module deep.
                    classpath.addAll(getClasspathEntries(orderEnumerator, false));
                    return true;
                }
            });
        }
        
        return classpath;
    }

    /**
     * Get the java source root directories
     */
    public String getSourceRoots() throws Exception {
        String srcRoots = "";
        String name = m_project.getName(); 
        
        // A set is used because module roots and project content roots overlap; its hash order
        // means the joined result has no fixed order.
        HashSet<VirtualFile> vFiles = new HashSet<VirtualFile>();
        Collections.addAll(vFiles, ModuleRootManager.getInstance(m_module).getSourceRoots(false));
        Collections.addAll(vFiles, ProjectRootManager.getInstance(m_project).getContentSourceRoots());
        for (VirtualFile file : vFiles) {
            VirtualFile webXML = file.findFileByRelativePath("./WEB-INF/web.xml");
            // Roots holding WEB-INF/web.xml go to getWebContent instead, and project roots are
            // kept only if this module's own index counts them as non-test source.
            if (webXML == null && ModuleRootManager.getInstance(m_module).getFileIndex().isInSourceContent(file)
                    && !ModuleRootManager.getInstance(m_module).getFileIndex().isInTestSourceContent(file)){
                srcRoots += file.getCanonicalPath()+ File.pathSeparator;
            }
        }
        
        // Only the one trailing separator is stripped, so an empty result stays empty.
        if(srcRoots.endsWith(File.pathSeparator)){
            srcRoots = srcRoots.substring(0, srcRoots.length() - 1);
        }
        
        return srcRoots;
    }
    
    public String getJDK() {
        ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(m_module);
        Sdk SDK = moduleRootManager.getSdk();
        if (SDK != null){
            // Returns the SDK's home path, or an empty string when the module has no SDK assigned.
            return SDK.getHomePath();
        }else{
            return "";
        }       
    }

    public String getWebContent() {
        String webContent = "";
        // Only modules of the web module type, or with a facet named "web", report web content;
        // others get an empty string.
        if(WebModuleType.isWebModule(m_module) || hasWebFacet(m_module)) {
            String name = m_project.getName();

            VirtualFile[] vFiles = ModuleRootManager.getInstance(m_module).getSourceRoots();
            for (VirtualFile file : vFiles) {
                // Any source root holding WEB-INF/web.xml counts as a web content root, which is
                // the reverse of the filter in getSourceRoots.
                VirtualFile webXML = file.findFileByRelativePath("./WEB-INF/web.xml");
                if (webXML != null)
                    webContent += file.getCanonicalPath() + File.pathSeparator;
            }
            
            if(webContent.endsWith(File.pathSeparator)){
                webContent = webContent.substring(0, webContent.length() - 1);
            }
        }
       
        return webContent;
    }
}
