/*
 * Holds one risk parsed from an article and decides, through hasTags, whether it applies to a set
 * of finding tags.
 */
package com.ibm.appscan.kb;

import java.util.Collections;
import java.util.Set;

/**
 * A security risk named by an article, for example "It is possible to view or change database
 * content". Its tags (languages) limit the findings it applies to.
 */
public class SecurityRisk {

	private String m_id;
	private String m_text;
	private Set<String> m_tags;

	SecurityRisk(String id, String text, Set<String> tags) {
		m_id = id;
		m_text = text;
		// The set is kept as passed, not copied.
		m_tags = tags;
	}

	/**
	 * @return the risk id, shared by articles that name the same risk
	 */
	public String getID() {
		return m_id;
	}

	/**
	 * @return the risk text
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * @return the tags; empty when the risk applies everywhere
	 */
	public Set<String> getTags() {
		return m_tags;
	}

	/**
	 * @param tags the tags collected from findings, for example their languages
	 * @return true if the risk has no tags or shares one with the given ones
	 */
	public boolean hasTags(Set<String> tags) {
		// Matching is exact and case-sensitive: {Java, DotNet} against {Java} gives true and
		// against {java} false; an empty tag set matches anything.
		return m_tags.isEmpty() || !Collections.disjoint(m_tags, tags);
	}
}
