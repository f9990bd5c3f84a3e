/*
 * Holds the property keys shared by readers and the writer, plus checks for whether a folder holds
 * an IntelliJ project and whether a project has a module of a given name.
 */
package com.ibm.appscan.common.intellij.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The utility class of intelliJ.
 *
 */
public class IntelliJUtil {
    public final static String CLASSPATH = "additional_classpath";
    public final static String OUTPUT_DIR = "output_dir";
    public final static String WEB_CONTENT = "web_content";
    public final static String MODULES = "modules";
    /**
     * Matches the separator ProjectReader appends after each module name.
     */
    public final static String SPLITTER = ";";
    public final static String DOT_IDEA = ".idea";
    public final static String DOT_IPR = ".ipr";
    public final static String PROJECT = "project";
    public final static String JDK_PATH = "jdk_path";
    public final static String SRC_ROOT = "src_root";

    public static final boolean isProject(File project) {
        // A folder counts as a project when it directly contains an entry named .idea or one whose
        // name ends in .ipr.
        if (project.isDirectory() && project.exists()) {
            String files[] = project.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.equals(DOT_IDEA) || name.endsWith(DOT_IPR);
                }
            });
            return files.length > 0;
        }
        return false;
    }
    public static final boolean isJavaProject(Project project, String moduleName) {
        // Returns true for any module with this name; the module's type is not checked.
        Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
        if (module != null) {
            return true;
        }
        return false;
    }
}
