// Stands in for the IntelliJ platform's com.intellij.openapi.roots.OrderEnumerator (not served): walks
// the direct dependencies of a module in their order.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

import java.util.List;

/**
 * The dependencies of a module.
 */
public class OrderEnumerator {

	private List<Object> m_entries;

	OrderEnumerator(List<Object> entries) {
		m_entries = entries;
	}

	/**
	 * @param processor gets each library; returning false stops the walk.
	 */
	public void forEachLibrary(Processor<Library> processor) {
		for (Object entry : m_entries)
			if (entry instanceof Library && !processor.process((Library) entry))
				return;
	}

	/**
	 * @param processor gets each module depended on; returning false stops the walk.
	 */
	public void forEachModule(Processor<Module> processor) {
		for (Object entry : m_entries)
			if (entry instanceof Module && !processor.process((Module) entry))
				return;
	}
}
