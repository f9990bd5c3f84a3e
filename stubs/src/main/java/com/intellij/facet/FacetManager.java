// Stands in for the IntelliJ platform's com.intellij.facet.FacetManager (not served): the facets of a
// module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * The facets of a module.
 */
public class FacetManager {

	/**
	 * Facets live only in this list, empty at first and never saved, while the platform loads a
	 * module's facets with its configuration.
	 */
	private List<Facet> m_facets = new ArrayList<Facet>();

	/**
	 * Made by the module (Module.getService).
	 * @param module the module.
	 */
	public FacetManager(Module module) {
	}

	/**
	 * @param module a module.
	 * @return the module's facet manager.
	 */
	public static FacetManager getInstance(Module module) {
		return module.getService(FacetManager.class);
	}

	/**
	 * @return the facets of the module.
	 */
	public synchronized Facet[] getAllFacets() {
		return m_facets.toArray(new Facet[m_facets.size()]);
	}

	/**
	 * @param type the facet type id.
	 * @param name the facet name.
	 * @return the facet added to the module.
	 */
	public synchronized Facet addFacet(String type, String name) {
		Facet facet = new Facet(type, name);
		m_facets.add(facet);
		return facet;
	}
}
