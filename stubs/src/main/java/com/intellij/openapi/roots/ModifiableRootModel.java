// Stands in for the IntelliJ platform's com.intellij.openapi.roots.ModifiableRootModel (not served):
// changes to a module's roots and dependencies, applied on commit.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to the roots of a module.
 */
public class ModifiableRootModel {

	private ModuleRootManager m_manager;
	private List<ContentEntry> m_contentEntries = new ArrayList<ContentEntry>();
	private List<Object> m_orderEntries = new ArrayList<Object>();
	private LibraryTable m_moduleLibraries = new LibraryTable();
	private Sdk m_sdk;
	private boolean m_setSdk;

	ModifiableRootModel(ModuleRootManager manager) {
		m_manager = manager;
	}

	/**
	 * @param root a content root.
	 * @return its entry, to which source folders are added.
	 */
	public ContentEntry addContentEntry(VirtualFile root) {
		ContentEntry entry = new ContentEntry(root);
		m_contentEntries.add(entry);
		return entry;
	}

	/**
	 * @param library a (project) library the module depends on.
	 */
	public void addLibraryEntry(Library library) {
		m_orderEntries.add(library);
	}

	/**
	 * @param module a module the module depends on.
	 */
	public void addModuleOrderEntry(Module module) {
		m_orderEntries.add(module);
	}

	/**
	 * @param sdk the module's SDK (null for none).
	 */
	public void setSdk(Sdk sdk) {
		m_sdk = sdk;
		m_setSdk = true;
	}

	/**
	 * @return the table of the module's own libraries; those created in it become dependencies on
	 *         commit.
	 */
	public LibraryTable getModuleLibraryTable() {
		return m_moduleLibraries;
	}

	/**
	 * Applies the changes to the module.
	 */
	public void commit() {
		List<Object> entries = new ArrayList<Object>(m_orderEntries);
		for (Library library : m_moduleLibraries.getLibraries())
			entries.add(library);
		m_manager.apply(m_contentEntries, entries, m_sdk, m_setSdk);
		// The stub clears its changes so the model can be used again after commit, and commit
		// needs no write action; the platform's commit must run in a write action and disposes the
		// model.
		m_contentEntries = new ArrayList<ContentEntry>();
		m_orderEntries = new ArrayList<Object>();
		m_moduleLibraries = new LibraryTable();
		m_setSdk = false;
	}
}
