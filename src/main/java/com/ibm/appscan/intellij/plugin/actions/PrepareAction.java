/*
 * Prepare action that builds an AnalysisTask when the V2 workflow is on, else a PrepareTask.
 */
package com.ibm.appscan.intellij.plugin.actions;

import com.ibm.appscan.intellij.plugin.Activator;

public class PrepareAction extends StaticAnalyzerAction {

	public PrepareAction() {
		super(false, true, Activator.useV2Workflow());
	}

}
