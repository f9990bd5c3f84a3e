/*
 * Shows an issues file inside the IDE as a web page rather than as text. The constructor creates a
 * Swing JFXPanel and then queues the building of a WebView and a Browser onto the JavaFX
 * application thread, where JavaFX nodes have to be made. The editor keeps no state of its own: it
 * never reports changes, is always valid, and has no highlighter, location or structure view.
 * dispose detaches the page on the JavaFX thread. Between construction and that first queued task,
 * the panel is already returned but still has no scene.
 */
package com.ibm.appscan.intellij.plugin.results;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.browser.Browser;
import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JComponent;

import java.beans.PropertyChangeListener;

/**
 * Editor of an issues file ("<name>-Issues"): a JavaFX web view, embedded in Swing, in which the
 * {@link Browser} shows the file through the Assessment Viewer of the local service.
 */
public class IssuesEditor extends UserDataHolderBase implements FileEditor {

	private JFXPanel m_panel;

	/**
	 * Makes the panel (which starts JavaFX) and builds the browser on the JavaFX thread.
	 * @param project the project.
	 * @param file the issues file.
	 */
	public IssuesEditor(final Project project, final VirtualFile file) {
		// Creating a JFXPanel starts the JavaFX runtime, so this has to come before
		// Platform.runLater, which cannot run tasks until that runtime exists.
		m_panel = new JFXPanel();
		// Closing the last editor must not end the JavaFX thread that later editors need.
		Platform.setImplicitExit(false);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				WebView view = new WebView();
				// The Browser becomes the root of the scene. It gets the project, the file, a null
				// third argument, the view and the view's engine.
				m_panel.setScene(new Scene(new Browser(project, file, null, view, view.getEngine())));
			}
		});
	}

	/**
	 * @return the panel of the web view.
	 */
	@Override
	public JComponent getComponent() {
		// Always returns the same panel, even before the queued task has given it a scene.
		return m_panel;
	}

	/**
	 * @return the name of the editor tab.
	 */
	@Override
	public String getName() {
		return Messages.getMessage("issues.editor.name"); //$NON-NLS-1$
	}

	@Override
	public JComponent getPreferredFocusedComponent() {
		return m_panel;
	}

	public FileEditorState getState(FileEditorStateLevel level) {
		// Every call returns the shared FileEditorState.INSTANCE, so there is no per-editor state
		// to restore, and setState below ignores whatever it is given.
		return FileEditorState.INSTANCE;
	}

	@Override
	public void setState(FileEditorState state) {
	}

	@Override
	public boolean isModified() {
		// The page cannot be edited through this editor, so it never reports unsaved changes.
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public void selectNotify() {
	}

	public void deselectNotify() {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	public BackgroundEditorHighlighter getBackgroundHighlighter() {
		// Null here, and in the next two methods, means no background highlighting, no caret
		// location and no structure view.
		return null;
	}

	public FileEditorLocation getCurrentLocation() {
		return null;
	}

	public StructureViewBuilder getStructureViewBuilder() {
		return null;
	}

	/**
	 * Drops the web page.
	 */
	@Override
	public void dispose() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Removing the scene on the JavaFX thread lets go of the Browser and its web view.
				// The panel itself stays in place.
				m_panel.setScene(null);
			}
		});
	}
}
