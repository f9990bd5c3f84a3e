// Stands in for the IntelliJ platform's com.intellij.openapi.roots.ModuleRootManager (not served): the
// content roots, source roots, SDK and dependencies (libraries, modules) of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots and dependencies of a module.
 */
public class ModuleRootManager {

	private Module m_module;
	private List<ContentEntry> m_contentEntries = new ArrayList<ContentEntry>();
	private List<Object> m_orderEntries = new ArrayList<Object>();
	private Sdk m_sdk;

	/**
	 * Made by the module (Module.getService).
	 * @param module the module.
	 */
	public ModuleRootManager(Module module) {
		m_module = module;
	}

	/**
	 * @param module a module.
	 * @return the module's root manager.
	 */
	public static ModuleRootManager getInstance(Module module) {
		return module.getService(ModuleRootManager.class);
	}

	/**
	 * @return an enumerator over the module's dependencies (libraries and modules, in order).
	 */
	public synchronized OrderEnumerator orderEntries() {
		return new OrderEnumerator(new ArrayList<Object>(m_orderEntries));
	}

	/**
	 * @return all source roots, test sources included.
	 */
	public VirtualFile[] getSourceRoots() {
		return getSourceRoots(true);
	}

	/**
	 * @param includingTests true to add the test source roots.
	 * @return the source roots that exist (a folder the module names but the disk lacks is left out).
	 */
	public synchronized VirtualFile[] getSourceRoots(boolean includingTests) {
		List<VirtualFile> roots = new ArrayList<VirtualFile>();
		for (ContentEntry entry : m_contentEntries)
			for (VirtualFile root : entry.getSourceFolderFiles(includingTests))
				if (root != null && root.exists())
					roots.add(root);
		return roots.toArray(new VirtualFile[roots.size()]);
	}

	/**
	 * @return the content roots.
	 */
	public synchronized VirtualFile[] getContentRoots() {
		List<VirtualFile> roots = new ArrayList<VirtualFile>();
		for (ContentEntry entry : m_contentEntries)
			roots.add(entry.getFile());
		return roots.toArray(new VirtualFile[roots.size()]);
	}

	/**
	 * @return the index of the module's source folders.
	 */
	public ModuleFileIndex getFileIndex() {
		return new ModuleFileIndex(this);
	}

	/**
	 * @return the module's SDK, or null if it has none.
	 */
	public synchronized Sdk getSdk() {
		return m_sdk;
	}

	/**
	 * @return a model whose changes apply to the module on commit.
	 */
	public ModifiableRootModel getModifiableModel() {
		return new ModifiableRootModel(this);
	}

	synchronized void apply(List<ContentEntry> contentEntries, List<Object> orderEntries, Sdk sdk, boolean setSdk) {
		// The stub's model starts empty and apply only appends, so a commit can add entries but
		// never remove them; the platform's model starts as a copy of the current roots and its
		// commit replaces them.
		m_contentEntries.addAll(contentEntries);
		m_orderEntries.addAll(orderEntries);
		if (setSdk)
			m_sdk = sdk;
	}
}
