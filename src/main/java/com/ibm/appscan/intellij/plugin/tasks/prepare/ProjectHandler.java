/*
 * Collects scan targets for every module of the project by reading the module list with
 * IntelliJProvider and concatenating each module's ModuleHandler targets in list order. The result
 * is built once and cached.
 */
package com.ibm.appscan.intellij.plugin.tasks.prepare;

import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.intellij.providers.IntelliJProvider;
import com.ibm.appscan.common.logging.Message;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Build All project modules.
 *
 */
public class ProjectHandler implements IPrepareHandler {
	
	private Project m_project;

	private List<ISASTTarget> m_targets = null;
	
	public ProjectHandler(Project project) {
		m_project = project;
	}

	@Override
	public List<ISASTTarget> getTargets() {
		
		if (m_targets == null) {
			m_targets = new ArrayList<ISASTTarget>();
			IPrepareHandler handler;
		    try {
		        IntelliJProvider provider = new IntelliJProvider(m_project);
		        provider.read();
		        Properties properties = provider.getProperties();
		        if (properties != null) {
		            // Module names are separated by semicolons, e.g. "a;;b" yields a and b once
		            // the empty entry is skipped; a missing modules property throws here, is
		            // logged below, and leaves the list empty.
		            String modules[] = properties.getProperty("modules").split(";"); //$NON-NLS-1$ //$NON-NLS-2$
		            for (String module : modules) {
		                if (!module.isEmpty()) { // skip empty entries
		                    handler = new ModuleHandler(m_project, module);
		            		m_targets.addAll(handler.getTargets());
		                }
		            }
		            
		        }
		    }
		    catch (Exception e) {
		        CommonCore.getLogManager().log(new Message(e));
		    }
		}    
		return m_targets;
	}
}
