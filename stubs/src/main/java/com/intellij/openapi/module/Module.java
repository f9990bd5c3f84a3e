// Stands in for the IntelliJ platform's com.intellij.openapi.module.Module (not served): a module of a
// project, with its type and its services (root manager, compiler output, facets).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

/**
 * A module of a project.
 */
public class Module {

	private Project m_project;
	private String m_name;
	private String m_typeId;
	private String m_moduleFilePath;
	private Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();

	/**
	 * @param project the project.
	 * @param name the module name.
	 * @param typeId the id of the module type (JAVA_MODULE, WEB_MODULE).
	 * @param moduleFilePath the path of the module file (.iml).
	 */
	public Module(Project project, String name, String typeId, String moduleFilePath) {
		m_project = project;
		m_name = name;
		m_typeId = typeId;
		m_moduleFilePath = moduleFilePath;
	}

	/**
	 * @return the module name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the project of the module.
	 */
	public Project getProject() {
		return m_project;
	}

	/**
	 * @return the id of the module type.
	 */
	public String getModuleTypeName() {
		return m_typeId;
	}

	/**
	 * @return the path of the module file.
	 */
	public String getModuleFilePath() {
		return m_moduleFilePath;
	}

	/**
	 * A module service, created on first use with its (Module) constructor.
	 * @param serviceClass the service class.
	 * @return the module's instance of the service.
	 */
	public synchronized <T> T getService(Class<T> serviceClass) {
		Object service = m_services.get(serviceClass);
		if (service == null) {
			try {
				// Any class with a public (Module) constructor becomes a service here on its first
				// request, whereas IntelliJ serves only services that the platform or plugin.xml
				// declares.
				service = serviceClass.getConstructor(Module.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(serviceClass.getName(), e);
			}
			m_services.put(serviceClass, service);
		}
		return serviceClass.cast(service);
	}

	@Override
	public String toString() {
		return "Module: '" + m_name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
