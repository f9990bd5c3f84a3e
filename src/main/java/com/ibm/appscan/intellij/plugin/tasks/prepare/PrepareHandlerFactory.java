/*
 * Returns a ProjectHandler for the whole project or a ModuleHandler for one named module, creating
 * a new handler on each call.
 */
package com.ibm.appscan.intellij.plugin.tasks.prepare;

import com.intellij.openapi.project.Project;

/**
 * Factory to create IPrepareHandler instances.
 */
public class PrepareHandlerFactory {
	
	public static IPrepareHandler getHandler(Project project) {
		return new ProjectHandler(project);
	}
	
	public static IPrepareHandler getHandler(Project project, String module) {
		return new ModuleHandler(project, module);
	}

}
