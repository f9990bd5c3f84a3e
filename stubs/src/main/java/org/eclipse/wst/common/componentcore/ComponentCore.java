// Stand-in for the component core of the Web Tools Platform (org.eclipse.wst.common.modulecore),
// which is not served: the one member the workspace reader (036) calls. A project's component is
// described by its .settings/org.eclipse.wst.common.component file, as the platform writes it:
// its wb-resource entries map project folders (source-path) to places in the deployed module
// (deploy-path); the root folder is the one deployed at "/".
package org.eclipse.wst.common.componentcore;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates the deployable components of projects.
 */
public class ComponentCore {

	private static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component"; //$NON-NLS-1$

	/**
	 * @param project a project.
	 * @return the project's component; it exists if the project has a component file.
	 */
	public static IVirtualComponent createComponent(final IProject project) {
		IPath location = project.getLocation();
		final File file = location != null ? new File(location.toFile(), COMPONENT_FILE) : null;
		return new IVirtualComponent() {
			@Override
			public boolean exists() {
				return file != null && file.isFile();
			}

			@Override
			public IVirtualFolder getRootFolder() {
				final IContainer root = findRoot(project, file);
				return new IVirtualFolder() {
					@Override
					public IContainer getUnderlyingFolder() {
						return root;
					}
				};
			}
		};
	}

	/**
	 * @return the project folder deployed at "/", or the project itself if none is.
	 */
	private static IContainer findRoot(IProject project, File file) {
		try {
			NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("wb-resource"); //$NON-NLS-1$
			for (int i = 0; i < resources.getLength(); i++) {
				Element resource = (Element) resources.item(i);
				if ("/".equals(resource.getAttribute("deploy-path"))) { //$NON-NLS-1$ //$NON-NLS-2$
					String source = resource.getAttribute("source-path"); //$NON-NLS-1$
					return source.isEmpty() || "/".equals(source) ? project : project.getFolder(source); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// an unreadable component file has no root other than the project
		}
		return project;
	}
}
