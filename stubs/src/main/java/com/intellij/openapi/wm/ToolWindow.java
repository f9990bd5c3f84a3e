// Stands in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindow (not served): a docked panel
// of the IDE window. Its component sits in a content panel; with a display, showing it puts that panel
// in a window of its own.
package com.intellij.openapi.wm;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A tool window.
 */
public class ToolWindow {

	private String m_id;
	private ToolWindowAnchor m_anchor;
	private JPanel m_content = new JPanel(new BorderLayout());
	private JPanel m_component = new JPanel();
	private boolean m_active;
	private boolean m_autoHide = true;
	private boolean m_available = true;
	private ToolWindowContentUiType m_uiType = ToolWindowContentUiType.TABBED;
	private Icon m_icon;
	private JFrame m_frame;

	ToolWindow(String id, ToolWindowAnchor anchor) {
		m_id = id;
		m_anchor = anchor;
		m_content.add(m_component, BorderLayout.NORTH);
	}

	/**
	 * @return true if the tool window is shown and focused.
	 */
	public boolean isActive() {
		return m_active;
	}

	/**
	 * @param runnable runs once it is active, may be null.
	 */
	public void activate(Runnable runnable) {
		show(runnable);
	}

	/**
	 * @param runnable runs once it is shown, may be null.
	 */
	public void show(Runnable runnable) {
		m_active = true;
		if (!GraphicsEnvironment.isHeadless()) {
			EventQueue.invokeLater(() -> {
				if (m_frame == null) {
					m_frame = new JFrame(m_id);
					m_frame.add(m_content);
					m_frame.setSize(1000, 300);
				}
				m_frame.setVisible(true);
			});
		}
		// The runnable runs right away, before the frame is shown later on the event thread; the
		// platform runs it once the window is shown.
		if (runnable != null)
			runnable.run();
	}

	/**
	 * @param autoHide true to hide it when it loses focus.
	 */
	public void setAutoHide(boolean autoHide) {
		// The flag is only stored, and nothing here reads it; the platform hides an auto-hide
		// window when it loses focus.
		m_autoHide = autoHide;
	}

	/**
	 * @param available true to offer it in the IDE window.
	 * @param runnable runs afterwards, may be null.
	 */
	public void setAvailable(boolean available, Runnable runnable) {
		m_available = available;
		if (runnable != null)
			runnable.run();
	}

	/**
	 * @return its component; its parent is the tool window's content panel.
	 */
	public JComponent getComponent() {
		return m_component;
	}

	/**
	 * @param type how several contents are shown.
	 * @param runnable runs afterwards, may be null.
	 */
	public void setContentUiType(ToolWindowContentUiType type, Runnable runnable) {
		m_uiType = type;
		if (runnable != null)
			runnable.run();
	}

	/**
	 * @param icon the icon of its stripe button.
	 */
	public void setIcon(Icon icon) {
		m_icon = icon;
	}

	void dispose() {
		m_active = false;
		if (m_frame != null)
			EventQueue.invokeLater(m_frame::dispose);
	}
}
