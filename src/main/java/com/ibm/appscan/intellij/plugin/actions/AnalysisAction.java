/*
 * Menu action that picks an existing scan file and analyzes it, with NO_ENCRYPT set.
 */
package com.ibm.appscan.intellij.plugin.actions;

public class AnalysisAction extends StaticAnalyzerAction {

	public AnalysisAction() {
		super(true, false, true);
	}

}
