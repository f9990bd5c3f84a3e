/*
 * Holds a link's text and target, built by Article.read through the package-private constructor.
 */
package com.ibm.appscan.kb;

/**
 * A link from an article to an outside classification of the issue.
 */
public class SecurityLink {

	/**
	 * The kinds of links.
	 */
	public enum LinkType {
		/**
		 * Lower-case names match the type attribute through the case-sensitive valueOf.
		 */
		xforce, owasp
	}

	private String m_text;
	private String m_href;

	SecurityLink(String text, String href) {
		m_text = text;
		m_href = href;
	}

	/**
	 * @return the link text (for xforce links, the id)
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * @return the link target
	 */
	public String getHREF() {
		return m_href;
	}
}
