package com.ibm.appscan.eclipse.plugin.handlers.prepare;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Factory which returns an instance of IPrepareHandler object based on the
 * specified source to be analyzed. A null is returned if there is no matching
 * IPrepareHandler for the specified source.
 * 
 * 
 */
public class PrepareHandlerFactory {

	/**
	 * Return the IPrepareHandler based on the specified source. If no handler
	 * is found a null is returned.
	 * 
	 * @param item
	 * @return The IPrepareHandler for the specified item
	 */
	public static IPrepareHandler getHandler(IResource item) {
		// Only whole projects get a handler; files and folders yield null, which PrepareJob
		// reports as unsupported.
		if (item instanceof IProject && isJavaProject((IProject) item))
			return new JavaProjectHandler((IProject) item);
		else
			return null;
	}

	/**
	 * Return true if the specified project is a Java project.
	 * 
	 * @param project
	 *            - The project being queried to see if it is a Java project
	 * 
	 * @return True if the project is a Java project
	 */
	private static boolean isJavaProject(IProject project) {
		// Looks up the Java model handle for the project by name in the workspace root.
		IJavaProject javaProject = JavaCore.create(
				ResourcesPlugin.getWorkspace().getRoot()).getJavaProject(
				project.getName());
		return javaProject != null;
	}

}
