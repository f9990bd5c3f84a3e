// Stands in for the IntelliJ platform's com.intellij.ide.plugins.IdeaPluginDescriptor (not served): a
// plug-in as its META-INF/plugin.xml declares it: id, install folder, project components and
// extensions.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plug-in.
 */
public class IdeaPluginDescriptor {

	private PluginId m_id;
	private File m_path;
	private ClassLoader m_loader;
	private Map<String, String> m_projectComponents = new LinkedHashMap<String, String>();
	/**
	 * Extensions are keyed by their bare element name, so the same name under two namespaces
	 * shares one list; the platform qualifies names, as in com.intellij.appStarter.
	 */
	private Map<String, List<String>> m_extensions = new LinkedHashMap<String, List<String>>();

	IdeaPluginDescriptor(PluginId id, File path, ClassLoader loader) {
		m_id = id;
		m_path = path;
		m_loader = loader;
	}

	/**
	 * @return the plug-in id.
	 */
	public PluginId getPluginId() {
		return m_id;
	}

	/**
	 * @return the folder the plug-in is installed in.
	 */
	public File getPath() {
		return m_path;
	}

	/**
	 * @return the class loader of the plug-in's classes.
	 */
	public ClassLoader getClassLoader() {
		return m_loader;
	}

	/**
	 * @return the project components: interface class name to implementation class name.
	 */
	public Map<String, String> getProjectComponents() {
		return Collections.unmodifiableMap(m_projectComponents);
	}

	/**
	 * @param name an extension point of the platform ("appStarter", "fileEditorProvider").
	 * @return the implementation classes the plug-in declares for it.
	 */
	public List<String> getExtensions(String name) {
		List<String> list = m_extensions.get(name);
		return list == null ? Collections.<String> emptyList() : Collections.unmodifiableList(list);
	}

	void addProjectComponent(String interfaceClass, String implementationClass) {
		m_projectComponents.put(interfaceClass, implementationClass);
	}

	void addExtension(String name, String implementationClass) {
		m_extensions.computeIfAbsent(name, k -> new ArrayList<String>()).add(implementationClass);
	}
}
