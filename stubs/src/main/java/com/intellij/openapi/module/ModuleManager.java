// Stands in for the IntelliJ platform's com.intellij.openapi.module.ModuleManager (not served): the
// modules of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The modules of a project.
 */
public class ModuleManager {

	private Project m_project;
	private List<Module> m_modules = new ArrayList<Module>();

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public ModuleManager(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return the project's module manager.
	 */
	public static ModuleManager getInstance(Project project) {
		return project.getService(ModuleManager.class);
	}

	/**
	 * @param name a module name (exact match).
	 * @return the module, or null if there is none of that name.
	 */
	public synchronized Module findModuleByName(String name) {
		for (Module module : m_modules)
			if (module.getName().equals(name))
				return module;
		return null;
	}

	/**
	 * @return the modules, in the order they were added.
	 */
	public synchronized Module[] getModules() {
		return m_modules.toArray(new Module[m_modules.size()]);
	}

	/**
	 * Adds a module named after its module file (without ".iml").
	 * @param filePath the path of the module file.
	 * @param moduleTypeId the id of the module type.
	 * @return the new module.
	 */
	public synchronized Module newModule(String filePath, String moduleTypeId) {
		String name = new File(filePath).getName();
		if (name.endsWith(".iml")) //$NON-NLS-1$
			name = name.substring(0, name.length() - 4);
		// The module is added directly, with no write action and no modifiable model to commit,
		// whereas IntelliJ requires a write action for newModule.
		Module module = new Module(m_project, name, moduleTypeId, filePath);
		m_modules.add(module);
		return module;
	}
}
