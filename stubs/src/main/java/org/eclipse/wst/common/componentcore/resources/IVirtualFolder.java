// Stand-in for the virtual folder of the Web Tools Platform (org.eclipse.wst.common.modulecore),
// which is not served: the member the workspace reader (036) calls.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;

/**
 * A folder of a deployed module.
 */
public interface IVirtualFolder {

	/**
	 * @return the workspace folder it comes from.
	 */
	IContainer getUnderlyingFolder();
}
