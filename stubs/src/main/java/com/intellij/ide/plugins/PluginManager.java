// Stands in for the IntelliJ platform's com.intellij.ide.plugins.PluginManager (not served): the
// installed plug-ins, here every META-INF/plugin.xml on the class path. A plug-in's install folder is
// <idea.plugins.path>/<plugin id> when that folder exists, else the class-path root that holds its
// plugin.xml.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The installed plug-ins.
 */
public class PluginManager {

	private static List<IdeaPluginDescriptor> s_plugins;

	/**
	 * @param id a plug-in id.
	 * @return the plug-in, or null if none has that id.
	 */
	public static IdeaPluginDescriptor getPlugin(PluginId id) {
		for (IdeaPluginDescriptor plugin : getPlugins())
			if (plugin.getPluginId() == id)
				return plugin;
		return null;
	}

	/**
	 * @return the plug-ins on the class path.
	 */
	public static synchronized List<IdeaPluginDescriptor> getPlugins() {
		if (s_plugins == null) {
			List<IdeaPluginDescriptor> plugins = new ArrayList<IdeaPluginDescriptor>();
			// All plug-ins share this one class loader, while the platform gives each plug-in a
			// loader of its own.
			ClassLoader loader = PluginManager.class.getClassLoader();
			try {
				// Every plugin.xml found is taken, with none of the platform's checks for disabled
				// plug-ins, dependencies or IDE version ranges.
				Enumeration<URL> urls = loader.getResources("META-INF/plugin.xml"); //$NON-NLS-1$
				while (urls.hasMoreElements())
					plugins.add(read(urls.nextElement(), loader));
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read the plug-in descriptors: " + e.getMessage(), e); //$NON-NLS-1$
			}
			s_plugins = Collections.unmodifiableList(plugins);
		}
		return s_plugins;
	}

	private static IdeaPluginDescriptor read(URL url, ClassLoader loader) throws Exception {
		Element root;
		try (InputStream in = url.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		String id = text(root, "id"); //$NON-NLS-1$
		if (id == null)
			id = text(root, "name"); //$NON-NLS-1$
		IdeaPluginDescriptor plugin = new IdeaPluginDescriptor(PluginId.getId(id), getPath(url, id), loader);
		NodeList components = root.getElementsByTagName("project-components"); //$NON-NLS-1$
		for (int i = 0; i < components.getLength(); i++) {
			NodeList list = ((Element) components.item(i)).getElementsByTagName("component"); //$NON-NLS-1$
			for (int j = 0; j < list.getLength(); j++) {
				Element component = (Element) list.item(j);
				String implementation = text(component, "implementation-class"); //$NON-NLS-1$
				String face = text(component, "interface-class"); //$NON-NLS-1$
				plugin.addProjectComponent(face != null ? face : implementation, implementation);
			}
		}
		NodeList extensions = root.getElementsByTagName("extensions"); //$NON-NLS-1$
		for (int i = 0; i < extensions.getLength(); i++) {
			NodeList list = extensions.item(i).getChildNodes();
			for (int j = 0; j < list.getLength(); j++) {
				Node node = list.item(j);
				// Only children with an implementation attribute are kept; the defaultExtensionNs
				// prefix and entries that name their class in other attributes, such as
				// serviceImplementation or factoryClass, are ignored, unlike in the platform.
				if (node instanceof Element && ((Element) node).hasAttribute("implementation")) //$NON-NLS-1$
					plugin.addExtension(node.getNodeName(), ((Element) node).getAttribute("implementation")); //$NON-NLS-1$
			}
		}
		return plugin;
	}

	private static File getPath(URL url, String id) throws Exception {
		String plugins = System.getProperty("idea.plugins.path"); //$NON-NLS-1$
		if (plugins != null && new File(plugins, id).isDirectory())
			return new File(plugins, id).getAbsoluteFile();
		if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
			File jar = new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
			return jar.getAbsoluteFile().getParentFile().getParentFile();
		}
		return new File(url.toURI()).getParentFile().getParentFile();
	}

	private static String text(Element parent, String name) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
			if (list.item(i) instanceof Element && name.equals(list.item(i).getNodeName()))
				return list.item(i).getTextContent().trim();
		return null;
	}
}
