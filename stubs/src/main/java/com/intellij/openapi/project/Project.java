// Stands in for the IntelliJ platform's com.intellij.openapi.project.Project (not served): a project
// with its services (module manager, root managers, editors, tool windows) and the project components
// that plug-ins declare in META-INF/plugin.xml.
package com.intellij.openapi.project;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A project: a name, a base directory, services and components.
 */
public class Project {

	private String m_name;
	private String m_basePath;
	private Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();
	private Map<String, Object> m_components = new LinkedHashMap<String, Object>();

	/**
	 * @param name the project name.
	 * @param basePath the project directory.
	 */
	public Project(String name, String basePath) {
		m_name = name;
		// getAbsolutePath keeps the platform separator, so on Windows the base path has
		// backslashes; IntelliJ's getBasePath uses forward slashes.
		m_basePath = new File(basePath).getAbsolutePath();
	}

	/**
	 * @return the project name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the path of the project directory.
	 */
	public String getBasePath() {
		return m_basePath;
	}

	/**
	 * @return the project directory, or null if it does not exist.
	 */
	public VirtualFile getBaseDir() {
		return LocalFileSystem.getInstance().findFileByIoFile(new File(m_basePath));
	}

	/**
	 * A project service, created on first use with its (Project) constructor.
	 * @param serviceClass the service class.
	 * @return the project's instance of the service.
	 */
	public synchronized <T> T getService(Class<T> serviceClass) {
		Object service = m_services.get(serviceClass);
		if (service == null) {
			try {
				// Any class with a public (Project) constructor becomes a service on its first
				// request, whereas IntelliJ serves only declared services.
				service = serviceClass.getConstructor(Project.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(serviceClass.getName(), e);
			}
			m_services.put(serviceClass, service);
		}
		return serviceClass.cast(service);
	}

	/**
	 * The project component declared (by interface or implementation class) in a plug-in's
	 * project-components; it is made with its (Project) constructor and initialized on first use.
	 * @param componentClass the interface or implementation class.
	 * @return the component, or null if no plug-in declares it.
	 */
	public synchronized <T> T getComponent(Class<T> componentClass) {
		for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
			for (Map.Entry<String, String> entry : plugin.getProjectComponents().entrySet()) {
				if (componentClass.getName().equals(entry.getKey()) || componentClass.getName().equals(entry.getValue()))
					return componentClass.cast(getComponent(plugin, entry.getValue()));
			}
		}
		return null;
	}

	private Object getComponent(IdeaPluginDescriptor plugin, String implementation) {
		// Components are made and initialized on first request in this stub, whereas IntelliJ
		// creates them when the project opens.
		Object component = m_components.get(implementation);
		if (component == null) {
			try {
				Class<?> cls = Class.forName(implementation, true, plugin.getClassLoader());
				component = cls.getConstructor(Project.class).newInstance(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(implementation, e);
			}
			m_components.put(implementation, component);
			if (component instanceof com.intellij.openapi.components.ProjectComponent)
				((com.intellij.openapi.components.ProjectComponent) component).initComponent();
		}
		return component;
	}

	@Override
	public String toString() {
		return "Project(name=" + m_name + ", basePath=" + m_basePath + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
