// Stand-in for the virtual component of the Web Tools Platform (org.eclipse.wst.common.modulecore),
// which is not served: the members the workspace reader (036) calls.
package org.eclipse.wst.common.componentcore.resources;

/**
 * The deployable component of a project.
 */
public interface IVirtualComponent {

	/**
	 * @return true if the project has a component.
	 */
	boolean exists();

	/**
	 * @return the root folder of the deployed module.
	 */
	IVirtualFolder getRootFolder();
}
