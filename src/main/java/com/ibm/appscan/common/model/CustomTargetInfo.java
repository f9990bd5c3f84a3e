/*
 * Holds one target path's settings as three live collections. Callers read and change them in
 * place through the getters, and nothing is copied, so edits through a returned map or set change
 * this object.
 */
package com.ibm.appscan.common.model;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the user, or a parent strategy, set for one target path: build properties and include and
 * exclude patterns. The collections are live and mutable.
 */
public class CustomTargetInfo
{
	/**
	 * A Hashtable, so putting a null key or null value into it throws NullPointerException.
	 */
	private Map<String, String> m_buildInfos = new Hashtable<String, String>();
	/**
	 * A LinkedHashSet keeps patterns in insertion order and drops a pattern that equals one
	 * already present.
	 */
	private Set<StringPattern> m_includes = new LinkedHashSet<StringPattern>();
	private Set<StringPattern> m_excludes = new LinkedHashSet<StringPattern>();

	/**
	 * @return the build properties, keyed by name.
	 */
	public Map<String, String> getBuildInfos()
	{
		return m_buildInfos;
	}

	/**
	 * @return the include patterns.
	 */
	public Set<StringPattern> getIncludes()
	{
		return m_includes;
	}

	/**
	 * @return the exclude patterns.
	 */
	public Set<StringPattern> getExcludes()
	{
		return m_excludes;
	}
}
