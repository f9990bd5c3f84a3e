// Stands in for the IntelliJ platform's com.intellij.openapi.module.ModuleTypeManager (not served): the
// registered module types. The stand-in registers the Java and web module types.
package com.intellij.openapi.module;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of module types.
 */
public class ModuleTypeManager {

	private static final ModuleTypeManager s_instance = new ModuleTypeManager();
	private Map<String, ModuleType> m_types = new LinkedHashMap<String, ModuleType>();

	private ModuleTypeManager() {
		m_types.put("JAVA_MODULE", new ModuleType("JAVA_MODULE")); //$NON-NLS-1$ //$NON-NLS-2$
		m_types.put(WebModuleType.WEB_MODULE, new ModuleType(WebModuleType.WEB_MODULE));
	}

	/**
	 * @return the registry.
	 */
	public static ModuleTypeManager getInstance() {
		return s_instance;
	}

	/**
	 * @param id a type id.
	 * @return the registered type, or null if there is none with that id.
	 */
	public ModuleType findByID(String id) {
		// An unregistered id gives null in this stub, whereas IntelliJ returns an
		// unknown-module-type placeholder.
		return m_types.get(id);
	}
}
