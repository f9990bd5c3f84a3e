/*
 * Action group whose entries are visible only while IntelliJPluginUtil.isLocal() is true, checked
 * again on every presentation update.
 */
package com.ibm.appscan.intellij.plugin.actions.groups;

import com.ibm.appscan.intellij.plugin.utils.IntelliJPluginUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class SecurityAnalysisActionGroup extends DefaultActionGroup {
	public void update(AnActionEvent event) {
		event.getPresentation().setVisible(IntelliJPluginUtil.isLocal());
	}
}
