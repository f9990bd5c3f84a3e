/*
 * Builds the scan targets of one module from the properties IntelliJProvider reads for it: a JEE
 * target for the web root, if one is set, and Java targets for the compiled output directories.
 * The list is built on the first getTargets call and returned as is on later calls.
 */
package com.ibm.appscan.intellij.plugin.tasks.prepare;

import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.intellij.providers.IntelliJProvider;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.intellij.plugin.targets.IntelliJJEETarget;
import com.ibm.appscan.intellij.plugin.targets.IntelliJJavaTarget;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Build Module.
 */
public class ModuleHandler implements IPrepareHandler{
	private Project m_project;
	private String m_moduleName;
	/**
	 * Null until the first getTargets call; once assigned, later calls return it without reading
	 * the module again.
	 */
	private List<ISASTTarget> m_targets = null;

	public ModuleHandler(Project project, String moduleName) {
		m_project = project;
		m_moduleName = moduleName;
	}
	@Override
	public List<ISASTTarget> getTargets() {
		
		if (m_targets == null) {
			m_targets = new ArrayList<ISASTTarget>();
		    try {
		        IntelliJProvider provider = new IntelliJProvider(m_project, m_moduleName);
		        provider.read();
		        
		        Properties properties = provider.getProperties();
		        if (properties != null) {
		            String targets = properties.getProperty("output_dir"); //$NON-NLS-1$
		            String outputDirs[] = null;
		            if (targets != null)
		                outputDirs = targets.split(File.pathSeparator);
		            // output_dir and web_content are removed so the properties handed to each
		            // target no longer carry them.
		            properties.remove("output_dir"); //$NON-NLS-1$
		            
		            String web_root = properties.getProperty("web_content"); //$NON-NLS-1$
		            properties.remove("web_content"); //$NON-NLS-1$
		            if (web_root != null && !web_root.trim().equals("")) {//$NON-NLS-1$
		                
		                m_targets.add(new IntelliJJEETarget(new File(web_root), properties));
		                
		                String webPath = new File(web_root).getAbsolutePath();
		                // add output directories that are not inside the web root
		                if (outputDirs != null && outputDirs.length > 0) {
		                    for (int i = 0; i  < outputDirs.length; i++) {
		                        String outputDir = outputDirs[i];
		                        String targetPath = new File(outputDirs[i]).getAbsolutePath();
		                        // Directories whose absolute path contains the web root path are
		                        // left to the JEE target: with root /m/web, /m/web/WEB-INF/classes
		                        // is skipped and /m/out is kept.
		                        if (!targetPath.contains(webPath))
		                            m_targets.add(new IntelliJJavaTarget(new File(outputDir), properties));
		                    }
		                }
		            }
		            else { // if no web root then only create a Java target.
		                if (outputDirs != null && outputDirs.length > 0) {
		                    for (int i = 0; i  < outputDirs.length; i++) {
		                        String outputDir = outputDirs[i];
		                        String targetPath = new File(outputDirs[i]).getAbsolutePath();
		                        // A blank output_dir still splits into one empty entry, which this
		                        // check keeps from becoming a target.
		                        if (!targets.trim().equals(""))//$NON-NLS-1$
		                            m_targets.add(new IntelliJJavaTarget(new File(outputDir), properties));
		                    }
		                }       
		                
		            }
		        }
		    }
		    catch (Exception e) {
		        // A failure is logged rather than thrown, so callers get whatever targets were
		        // added before it.
		        CommonCore.getLogManager().log(new Message(e));
		    }
		}
	    return m_targets;
	}

}
