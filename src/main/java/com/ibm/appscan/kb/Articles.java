/*
 * Builds two indexes over one locale's article folder in the constructor: from keys, for finding
 * lookup, and from paths, for following references. Files are walked breadth-first and each is
 * parsed with one shared DocumentBuilder. A file that fails to parse or read is logged and left
 * out of both maps.
 */
package com.ibm.appscan.kb;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The knowledge-base articles of one locale, read from the ".article" files under
 * {@code <kbarticles>/content/nl_<locale>/} (see {@link Article} for the format). The locale
 * folder is the language (for example nl_fr), else language_country (nl_pt_BR), else nl_en. A
 * missing folder gives no articles.
 */
public class Articles {

	private Map<ArticleKey, Article> m_byKey = new HashMap<ArticleKey, Article>();
	private Map<String, Article> m_byPath = new HashMap<String, Article>();

	/**
	 * Reads the articles of the locale.
	 * @param locale the report locale
	 */
	public Articles(Locale locale) {
		File root = new File(CommonCore.getDirectoryLocator().getKBArticles());
		File dir = null;
		// The loop leaves dir at the first folder that exists, or at nl_en when none does, which
		// the next check then rejects.
		for (String name : new String[] { locale.getLanguage(), locale.getLanguage() + '_' + locale.getCountry(), "en" }) { //$NON-NLS-1$
			dir = new File(root, "content/nl_" + name); //$NON-NLS-1$
			if (dir.isDirectory())
				break;
		}
		if (!dir.isDirectory())
			return;
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// If the parser does not support this feature, setFeature throws
			// ParserConfigurationException and no articles load; a file with a DOCTYPE fails to
			// parse and is skipped.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			CommonCore.getLogManager().log(e);
			return;
		}
		Deque<File> queue = new ArrayDeque<File>();
		queue.add(dir);
		while (!queue.isEmpty()) {
			File file = queue.poll();
			// listFiles returns null for a plain file, which sends it to the extension check.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					queue.add(child);
			} else if (file.getName().endsWith(".article")) { //$NON-NLS-1$
				// Example: root /kb and file /kb/content/nl_en/sqli.article give
				// "/content/nl_en/sqli.article", with / separators on every platform, the form
				// used by ref paths.
				String path = '/' + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
				Article article = new Article(locale, path);
				try {
					for (ArticleKey key : article.read(builder.parse(file)))
						m_byKey.put(key, article);
					m_byPath.put(path, article);
				} catch (Exception e) {
					CommonCore.getLogManager().log(new Message(Message.ERROR, path + ": " + e)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Finds the article for a key. A key with a language and identifier that no article covers
	 * falls back to the key without the identifier, then to the type alone.
	 * @param key the key
	 * @return the article, or null
	 */
	public Article getArticle(ArticleKey key) {
		Article article = m_byKey.get(key);
		if (article == null && key.getIdentifier() != null)
			article = m_byKey.get(ArticleKey.create(key.getType(), key.getLanguage(), null));
		if (article == null && key.getLanguage() != null)
			article = m_byKey.get(ArticleKey.create(key.getType()));
		return article;
	}

	/**
	 * @param path an article path, as named by {@link Article#getReferencedArticlePaths()}
	 * @return the article, or null
	 */
	public Article getArticle(String path) {
		return m_byPath.get(path);
	}
}
