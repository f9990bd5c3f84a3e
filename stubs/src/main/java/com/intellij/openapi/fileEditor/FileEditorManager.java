// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorManager (not served):
// opens files in editors: those of the plug-ins' "fileEditorProvider" extensions that accept the file,
// and the text editor unless a provider hides it. With a display, the open editors are shown as tabs
// of a window of their own.
package com.intellij.openapi.fileEditor;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The open editors of a project.
 */
public class FileEditorManager {

	private Project m_project;
	private Map<VirtualFile, FileEditor[]> m_open = new LinkedHashMap<VirtualFile, FileEditor[]>();
	private JFrame m_frame;
	private JTabbedPane m_tabs;

	/**
	 * Made by the project (Project.getService, as FileEditorManagerEx).
	 * @param project the project.
	 */
	public FileEditorManager(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return the project's editor manager.
	 */
	public static FileEditorManager getInstance(Project project) {
		return FileEditorManagerEx.getInstanceEx(project);
	}

	/**
	 * @param file the file to open.
	 * @param focusEditor true to focus its editor.
	 * @return the file's editors.
	 */
	public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
		return openFile(file, focusEditor, true);
	}

	/**
	 * @param file the file to open.
	 * @param focusEditor true to focus its editor.
	 * @param searchForOpen true to reuse the editors of a file already open.
	 * @return the file's editors.
	 */
	public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
		// focusEditor and searchForOpen are ignored: a file already open always gets back its
		// first editors, and nothing is focused.
		FileEditor[] open = m_open.get(file);
		if (open != null)
			return open;
		List<FileEditor> editors = new ArrayList<FileEditor>();
		boolean hideDefault = false;
		for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
			for (String implementation : plugin.getExtensions("fileEditorProvider")) { //$NON-NLS-1$
				FileEditorProvider provider;
				try {
					// Providers are made anew by reflection on every open, unlike the platform's
					// extension instances, which are made once.
					provider = (FileEditorProvider) Class.forName(implementation, true, plugin.getClassLoader()).getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(implementation, e);
				}
				if (provider.accept(m_project, file)) {
					editors.add(provider.createEditor(m_project, file));
					hideDefault |= provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR;
				}
			}
		}
		// The text editor always goes first here, whatever a provider's policy.
		if (!hideDefault && !file.isDirectory())
			editors.add(0, newTextEditor(file));
		FileEditor[] result = editors.toArray(new FileEditor[editors.size()]);
		m_open.put(file, result);
		show(file, result);
		return result;
	}

	/**
	 * @param file a file.
	 * @return true if it is open.
	 */
	public synchronized boolean isFileOpen(VirtualFile file) {
		return m_open.containsKey(file);
	}

	/**
	 * @param file a file to close; its editors are disposed.
	 */
	public synchronized void closeFile(final VirtualFile file) {
		FileEditor[] editors = m_open.remove(file);
		if (editors == null)
			return;
		for (final FileEditor editor : editors) {
			editor.dispose();
			if (m_tabs != null)
				EventQueue.invokeLater(() -> {
					int index = m_tabs.indexOfComponent(editor.getComponent());
					if (index >= 0)
						m_tabs.removeTabAt(index);
				});
		}
	}

	/**
	 * @return the open files, the last opened last.
	 */
	public synchronized VirtualFile[] getOpenFiles() {
		return m_open.keySet().toArray(new VirtualFile[m_open.size()]);
	}

	private TextEditor newTextEditor(final VirtualFile file) {
		String text;
		try {
			// The file is read as UTF-8 whatever its charset, and an unreadable file opens empty
			// rather than failing.
			text = new String(Files.readAllBytes(file.toNioPath()), StandardCharsets.UTF_8);
		} catch (IOException | UnsupportedOperationException e) {
			text = ""; //$NON-NLS-1$
		}
		final Editor editor = new Editor(new Document(text));
		return new TextEditor() {
			@Override
			public Editor getEditor() {
				return editor;
			}

			@Override
			public JComponent getComponent() {
				return editor.getComponent();
			}

			@Override
			public JComponent getPreferredFocusedComponent() {
				return editor.getComponent();
			}

			@Override
			public String getName() {
				return "Text"; //$NON-NLS-1$
			}

			// This editor keeps no state and never reports changes.
			@Override
			public void setState(FileEditorState state) {
			}

			@Override
			public boolean isModified() {
				return false;
			}

			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void addPropertyChangeListener(PropertyChangeListener listener) {
			}

			@Override
			public void removePropertyChangeListener(PropertyChangeListener listener) {
			}

			@Override
			public void dispose() {
			}
		};
	}

	private void show(final VirtualFile file, final FileEditor[] editors) {
		if (GraphicsEnvironment.isHeadless())
			return;
		EventQueue.invokeLater(() -> {
			if (m_frame == null) {
				// Editors are shown in a JFrame of their own, not in the IDE's editor area.
				m_frame = new JFrame(m_project.getName());
				m_tabs = new JTabbedPane();
				m_frame.add(m_tabs);
				m_frame.setSize(900, 700);
			}
			for (FileEditor editor : editors)
				if (editor.getComponent() != null)
					m_tabs.addTab(file.getName(), editor.getComponent());
			m_frame.setVisible(true);
		});
	}
}
