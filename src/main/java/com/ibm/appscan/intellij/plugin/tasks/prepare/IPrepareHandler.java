package com.ibm.appscan.intellij.plugin.tasks.prepare;

import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;

import java.util.List;

/**
 * Interface to define prepare task for a project or module.
 */
public interface IPrepareHandler {
	
	/**
	 * @return the targets to prepare.
	 */
	List<ISASTTarget> getTargets();
}
