package com.ibm.appscan.eclipse.plugin.handlers.prepare;

import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;

import java.util.List;

/**
 * Handler to determine if the selected project is supported and return the SDK
 * targets for the project.
 * 
 * 
 */
public interface IPrepareHandler {

	/**
	 * Return a list containing all supported targets for the specified item. If
	 * the item is not supported an empty List is returned.
	 * 
	 * @return List of targets
	 */
	public List<ISASTTarget> getTargets();
}
