// Stands in for the IntelliJ platform's com.intellij.openapi.extensions.PluginId (not served): the id of
// a plug-in.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plug-in id.
 */
public final class PluginId {

	private static final Map<String, PluginId> s_ids = new ConcurrentHashMap<String, PluginId>();
	private final String m_id;

	private PluginId(String id) {
		m_id = id;
	}

	/**
	 * @param id the id text.
	 * @return the one PluginId of that text.
	 */
	public static PluginId getId(String id) {
		return s_ids.computeIfAbsent(id, PluginId::new);
	}

	@Override
	public String toString() {
		return m_id;
	}
}
