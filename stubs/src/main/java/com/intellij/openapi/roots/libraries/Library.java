// Stands in for the IntelliJ platform's com.intellij.openapi.roots.libraries.Library (not served): a
// named set of roots (jar roots or class folders) per root type.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A library.
 */
public class Library {

	private String m_name;
	private Map<OrderRootType, List<VirtualFile>> m_roots = new LinkedHashMap<OrderRootType, List<VirtualFile>>();

	/**
	 * @param name the library name (null for an unnamed module library).
	 */
	public Library(String name) {
		m_name = name;
	}

	/**
	 * @return the library name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @param type a root type.
	 * @return the roots of that type that exist.
	 */
	public synchronized VirtualFile[] getFiles(OrderRootType type) {
		List<VirtualFile> files = new ArrayList<VirtualFile>();
		if (m_roots.containsKey(type))
			for (VirtualFile root : m_roots.get(type))
				if (root.exists())
					files.add(root);
		return files.toArray(new VirtualFile[files.size()]);
	}

	/**
	 * @return a model that changes the roots on commit.
	 */
	public ModifiableModel getModifiableModel() {
		final Map<OrderRootType, List<VirtualFile>> added = new LinkedHashMap<OrderRootType, List<VirtualFile>>();
		return new ModifiableModel() {
			@Override
			public void addRoot(VirtualFile root, OrderRootType type) {
				if (root == null)
					throw new IllegalArgumentException("null root"); //$NON-NLS-1$
				added.computeIfAbsent(type, k -> new ArrayList<VirtualFile>()).add(root);
			}

			@Override
			public void commit() {
				synchronized (Library.this) {
					for (Map.Entry<OrderRootType, List<VirtualFile>> entry : added.entrySet())
						m_roots.computeIfAbsent(entry.getKey(), k -> new ArrayList<VirtualFile>()).addAll(entry.getValue());
				}
				// The stub clears its changes so the model can be used again after commit, and
				// commit needs no write action; the platform's library model must commit in a
				// write action and is disposed by it.
				added.clear();
			}
		};
	}

	/**
	 * Changes of a library's roots.
	 */
	public interface ModifiableModel {

		/**
		 * @param root a root to add.
		 * @param type its type.
		 */
		void addRoot(VirtualFile root, OrderRootType type);

		/**
		 * Applies the changes to the library.
		 */
		void commit();
	}
}
