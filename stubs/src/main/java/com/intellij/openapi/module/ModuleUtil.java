// Stands in for the IntelliJ platform's com.intellij.openapi.module.ModuleUtil (not served): module
// queries.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Module queries.
 */
public class ModuleUtil {

	/**
	 * @param project a project.
	 * @param type a module type.
	 * @return the modules of the project that have that type.
	 */
	public static Collection<Module> getModulesOfType(Project project, ModuleType type) {
		List<Module> modules = new ArrayList<Module>();
		for (Module module : ModuleManager.getInstance(project).getModules())
			if (type.getId().equals(module.getModuleTypeName()))
				modules.add(module);
		return modules;
	}
}
