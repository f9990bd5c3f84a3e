// Stands in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindowManager (not served): the tool
// windows of a project, by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tool windows of a project.
 */
public class ToolWindowManager {

	private Map<String, ToolWindow> m_windows = new LinkedHashMap<String, ToolWindow>();

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public ToolWindowManager(Project project) {
	}

	/**
	 * @param project a project.
	 * @return the project's tool window manager.
	 */
	public static ToolWindowManager getInstance(Project project) {
		return project.getService(ToolWindowManager.class);
	}

	/**
	 * @param id a tool window id.
	 * @return the tool window, or null if none is registered with that id.
	 */
	public synchronized ToolWindow getToolWindow(String id) {
		return m_windows.get(id);
	}

	/**
	 * @param id the id.
	 * @param canCloseContent true if its contents may be closed.
	 * @param anchor the side it is docked to.
	 * @return the new tool window.
	 */
	public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
		if (m_windows.containsKey(id))
			throw new IllegalArgumentException("Tool window already registered: " + id); //$NON-NLS-1$
		ToolWindow window = new ToolWindow(id, anchor);
		m_windows.put(id, window);
		return window;
	}

	/**
	 * @param id the id of a tool window to remove.
	 */
	public synchronized void unregisterToolWindow(String id) {
		ToolWindow window = m_windows.remove(id);
		if (window != null)
			window.dispose();
	}
}
