// Stands in for the IntelliJ platform's com.intellij.openapi.roots.libraries.LibraryTable (not
// served): the libraries of a project or of a module, by name.
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of libraries.
 */
public class LibraryTable {

	private List<Library> m_libraries = new ArrayList<Library>();

	/**
	 * @param name a library name.
	 * @return the library of that name, or null.
	 */
	public synchronized Library getLibraryByName(String name) {
		for (Library library : m_libraries)
			if (name.equals(library.getName()))
				return library;
		return null;
	}

	/**
	 * @param name the name of the new library.
	 * @return the new, empty library.
	 */
	public synchronized Library createLibrary(String name) {
		Library library = new Library(name);
		m_libraries.add(library);
		return library;
	}

	/**
	 * @return the libraries of the table.
	 */
	public synchronized Library[] getLibraries() {
		return m_libraries.toArray(new Library[m_libraries.size()]);
	}
}
