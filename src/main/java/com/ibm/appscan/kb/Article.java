/*
 * Holds one knowledge-base article parsed from a DOM document. The constructor only records locale
 * and path; read fills the text fields, risks, links and references from the root's child elements
 * and returns the keys for the caller to index. Text fields start as "" and the two XHTML sections
 * as null, so the getters show exactly what read found.
 */
package com.ibm.appscan.kb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A knowledge-base article on an issue type. It is read from an XML ".article" file:
 * <pre>
 * &lt;article name="SQL Injection"&gt;
 *   &lt;key type="Vulnerability.SQLInjection"/&gt;                  (one or more; what the article covers)
 *   &lt;key type="Vulnerability.SQLInjection" language="java" identifier="java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet"/&gt;
 *   &lt;summary&gt;one line on the issue&lt;/summary&gt;
 *   &lt;cause&gt;why it happens&lt;/cause&gt;
 *   &lt;description&gt;mixed content (XHTML elements allowed)&lt;/description&gt;
 *   &lt;mitigation&gt;mixed content: how to fix it&lt;/mitigation&gt;        (optional)
 *   &lt;risk id="db.read" tags="Java,DotNet"&gt;what an attacker can do&lt;/risk&gt;   (tags optional: languages)
 *   &lt;link type="xforce" href="https://..."&gt;id&lt;/link&gt;               (type xforce or owasp)
 *   &lt;ref path="/content/nl_en/input_validation.article"/&gt;     (another article it refers to)
 * &lt;/article&gt;
 * </pre>
 * A key's language is lower case; its identifier is the vulnerable API signature of a finding.
 * Articles are ordered by name, then path, and equal when their paths are.
 */
public class Article implements Comparable<Article> {

	private static final String E_KEY = "key"; //$NON-NLS-1$
	private static final String E_SUMMARY = "summary"; //$NON-NLS-1$
	private static final String E_CAUSE = "cause"; //$NON-NLS-1$
	private static final String E_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String E_MITIGATION = "mitigation"; //$NON-NLS-1$
	private static final String E_RISK = "risk"; //$NON-NLS-1$
	private static final String E_LINK = "link"; //$NON-NLS-1$
	private static final String E_REF = "ref"; //$NON-NLS-1$
	private static final String A_NAME = "name"; //$NON-NLS-1$
	private static final String A_TYPE = "type"; //$NON-NLS-1$
	private static final String A_LANGUAGE = "language"; //$NON-NLS-1$
	private static final String A_IDENTIFIER = "identifier"; //$NON-NLS-1$
	private static final String A_ID = "id"; //$NON-NLS-1$
	private static final String A_TAGS = "tags"; //$NON-NLS-1$
	private static final String A_HREF = "href"; //$NON-NLS-1$
	private static final String A_PATH = "path"; //$NON-NLS-1$

	private Locale m_locale;
	private String m_path;
	/**
	 * Starts as "" rather than null so compareTo works even before read runs.
	 */
	private String m_name = ""; //$NON-NLS-1$
	private String m_summary = ""; //$NON-NLS-1$
	private String m_cause = ""; //$NON-NLS-1$
	private DocumentFragment m_description;
	private DocumentFragment m_mitigation;
	private List<SecurityRisk> m_risks = new ArrayList<SecurityRisk>();
	/**
	 * One list per link type; the TreeMap keeps the groups in enum declaration order, xforce
	 * before owasp.
	 */
	private Map<SecurityLink.LinkType, List<SecurityLink>> m_links = new TreeMap<SecurityLink.LinkType, List<SecurityLink>>();
	private List<String> m_refs = new ArrayList<String>();

	/**
	 * Creates an article; {@link #read(Document)} fills it.
	 * @param locale the locale of the article's text, or null to set it later
	 * @param path the path of the article, for example "/content/nl_en/sqli.article"
	 */
	public Article(Locale locale, String path) {
		m_locale = locale;
		m_path = path;
	}

	/**
	 * Reads the article from its document.
	 * @param document the parsed ".article" file
	 * @return the keys the article covers
	 */
	public List<ArticleKey> read(Document document) {
		List<ArticleKey> keys = new ArrayList<ArticleKey>();
		Element root = document.getDocumentElement();
		// getAttribute returns "" for a missing attribute, so an unnamed article sorts before any
		// named one instead of failing.
		m_name = root.getAttribute(A_NAME);
		// Only direct children of the root are read; unknown element names and non-element nodes
		// such as text and comments are skipped.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			switch (e.getTagName()) {
			case E_KEY:
				// Language and identifier go through attribute() so absent ones become null, the
				// form ArticleKey.create(type) uses, letting a plain key equal the general lookup
				// key; a missing type becomes "" instead.
				keys.add(ArticleKey.create(e.getAttribute(A_TYPE), attribute(e, A_LANGUAGE), attribute(e, A_IDENTIFIER)));
				break;
			case E_SUMMARY:
				// A repeated summary, cause, description or mitigation element replaces the
				// earlier one, while keys, risks, links and refs accumulate.
				m_summary = e.getTextContent().trim();
				break;
			case E_CAUSE:
				m_cause = e.getTextContent().trim();
				break;
			case E_DESCRIPTION:
				m_description = toFragment(document, e);
				break;
			case E_MITIGATION:
				m_mitigation = toFragment(document, e);
				break;
			case E_RISK:
				Set<String> tags = new HashSet<String>();
				// Tags are split on commas and the spaces around them: " Java , DotNet" becomes
				// {"Java", "DotNet"}. Without the attribute the set stays empty and the risk
				// applies everywhere.
				if (attribute(e, A_TAGS) != null)
					tags.addAll(Arrays.asList(e.getAttribute(A_TAGS).trim().split("\\s*,\\s*"))); //$NON-NLS-1$
				m_risks.add(new SecurityRisk(e.getAttribute(A_ID), e.getTextContent().trim(), tags));
				break;
			case E_LINK:
				// valueOf is case-sensitive and throws IllegalArgumentException for an unknown or
				// missing type, which ends read for the whole article.
				SecurityLink.LinkType type = SecurityLink.LinkType.valueOf(e.getAttribute(A_TYPE));
				m_links.computeIfAbsent(type, t -> new ArrayList<SecurityLink>()).add(new SecurityLink(e.getTextContent().trim(), e.getAttribute(A_HREF)));
				break;
			case E_REF:
				m_refs.add(e.getAttribute(A_PATH));
				break;
			default:
				break;
			}
		}
		return keys;
	}

	/**
	 * Tells a missing attribute (null) apart from an empty one, which getAttribute alone cannot.
	 */
	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static DocumentFragment toFragment(Document document, Element e) {
		DocumentFragment fragment = document.createDocumentFragment();
		NodeList children = e.getChildNodes();
		// Children are cloned rather than moved: appendChild would detach each node from e,
		// shrinking the live NodeList so every other child is skipped, and would also change the
		// parsed document.
		for (int i = 0; i < children.getLength(); i++)
			fragment.appendChild(children.item(i).cloneNode(true));
		return fragment;
	}

	/**
	 * @return the article name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the article path
	 */
	public String getPath() {
		return m_path;
	}

	/**
	 * @return the one-line summary, or ""
	 */
	public String getSummary() {
		return m_summary;
	}

	/**
	 * @return the cause, or ""
	 */
	public String getCause() {
		return m_cause;
	}

	/**
	 * @return the description, or null
	 */
	public DocumentFragment getDescription() {
		return m_description;
	}

	/**
	 * @return the mitigation, or null
	 */
	public DocumentFragment getMitigation() {
		return m_mitigation;
	}

	/**
	 * @return the security risks; may be empty
	 */
	public Collection<SecurityRisk> getRisks() {
		// The live list is returned, so callers can see and change the article's risks.
		return m_risks;
	}

	/**
	 * @param type the kind of link
	 * @return the links of that kind, or null if the article has none
	 */
	public Collection<SecurityLink> getLinks(SecurityLink.LinkType type) {
		return m_links.get(type);
	}

	/**
	 * @return the paths of the articles this one refers to
	 */
	public Iterable<String> getReferencedArticlePaths() {
		return m_refs;
	}

	/**
	 * @param locale the locale of the article's text
	 */
	public void setLocale(Locale locale) {
		m_locale = locale;
	}

	/**
	 * @return the locale of the article's text
	 */
	public Locale getLocale() {
		return m_locale;
	}

	@Override
	public int compareTo(Article o) {
		// Example: "SQL Injection" sorts before "XSS"; two articles with the same name fall back
		// to path order.
		int c = m_name.compareTo(o.m_name);
		return c != 0 ? c : m_path.compareTo(o.m_path);
	}

	@Override
	public boolean equals(Object o) {
		// Only the path counts, matching hashCode, so hash collections treat articles with the
		// same path as one.
		return (o instanceof Article) && m_path.equals(((Article) o).m_path);
	}

	@Override
	public int hashCode() {
		return m_path.hashCode();
	}
}
