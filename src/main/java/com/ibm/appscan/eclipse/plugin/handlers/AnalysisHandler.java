package com.ibm.appscan.eclipse.plugin.handlers;

import com.ibm.appscan.eclipse.plugin.Activator;

/**
 * Always requests analysis; it runs locally only when the V2 workflow is off.
 */
public class AnalysisHandler extends SAHandler {

	public AnalysisHandler() {
		// If using V2 workflow, analysis is not local
		super(!Activator.getDefault().useV2Workflow(), true);
	}

}
