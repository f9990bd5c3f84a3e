/*
 * Shows the scans tool window for the project the triggering event belongs to.
 */
package com.ibm.appscan.intellij.plugin.actions;

import com.ibm.appscan.intellij.plugin.scans.ScansViewer;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

public class OpenScanViewAction extends AnAction {

	@Override
	public void actionPerformed(AnActionEvent e) {
		Project project = (Project)e.getData(PlatformDataKeys.PROJECT);
		// Passing null to show means no callback runs once the window is displayed.
		ToolWindowManager.getInstance(project).getToolWindow(ScansViewer.TOOL_WINDOW_ID).show(null);
	}
}
