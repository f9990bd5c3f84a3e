/*
 * Prepare-then-analyze action, visible only when IntelliJPluginUtil.isLocal() is true at
 * construction.
 */
package com.ibm.appscan.intellij.plugin.actions;

import com.ibm.appscan.intellij.plugin.utils.IntelliJPluginUtil;

public class PrepareAndAnalysisAction extends StaticAnalyzerAction {

	public PrepareAndAnalysisAction() {
		super(true, true, true);
		setActionVisible(IntelliJPluginUtil.isLocal());
	}

}
