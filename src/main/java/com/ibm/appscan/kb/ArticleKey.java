/*
 * Immutable lookup key for Articles. Equality and hashing cover all three fields with null-aware
 * comparisons, so a key read from an article file matches one built from a finding only when type,
 * language and identifier agree exactly, including which of them are null.
 */
package com.ibm.appscan.kb;

import java.util.Objects;

/**
 * What an article is about: a vulnerability type, optionally narrowed to a language and to the
 * identifier (the vulnerable API signature) of a finding.
 */
public class ArticleKey {

	private final String m_type;
	private final String m_language;
	private final String m_identifier;

	private ArticleKey(String type, String language, String identifier) {
		m_type = type;
		m_language = language;
		m_identifier = identifier;
	}

	/**
	 * @param type the vulnerability type, for example "Vulnerability.SQLInjection"
	 * @return the key of the type's general article
	 */
	public static ArticleKey create(String type) {
		// Language and identifier are null, the last form Articles.getArticle falls back to.
		return new ArticleKey(type, null, null);
	}

	/**
	 * @param type the vulnerability type
	 * @param language the language in lower case, for example "java", or null
	 * @param identifier the identifier of the finding, or null
	 * @return the key
	 */
	public static ArticleKey create(String type, String language, String identifier) {
		return new ArticleKey(type, language, identifier);
	}

	String getType() {
		return m_type;
	}

	String getLanguage() {
		return m_language;
	}

	String getIdentifier() {
		return m_identifier;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArticleKey))
			return false;
		ArticleKey k = (ArticleKey) o;
		return Objects.equals(m_type, k.m_type) && Objects.equals(m_language, k.m_language) && Objects.equals(m_identifier, k.m_identifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_type, m_language, m_identifier);
	}

	@Override
	public String toString() {
		// Null parts print as "null", for example "Vulnerability.SQLInjection/null/null".
		return m_type + "/" + m_language + "/" + m_identifier; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
