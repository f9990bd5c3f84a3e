package com.ibm.appscan.remediate;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.ArticleKey;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A class used to access articles.
 * @ibm-part-of remediation
 */
public class ArticleManager {
	
	private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();

	/**
	 * A map containing article keys and articles per locale.
	 */
	private static final Map<String,Map<ArticleKey,Article>> ARTICLES;

	/**
	 * A map containing articles by their path.
	 */
	private static final Map<String,Article> ARTICLES_BY_PATH;
	
	static {
		ARTICLES = new Hashtable<String,Map<ArticleKey,Article>>();
		ARTICLES_BY_PATH = new Hashtable<String,Article>();
	}
	
	/**
	 * The locales for which remediation exists.
	 */
	private static final List<String> LOCALES = Arrays.asList(
		"de",
		"en",
		"es",
		"fr",
		"it",
		"ja",
		"ko",
		"pt_BR",
		"ru",
		"zh_CN",
		"zh_TW"
	);
	
	/**
	 * Maps a locale to an entry of LOCALES. The language alone is tried first, then
	 * language_country, and otherwise index 1 ("en") is used. For example, pt_BR matches on the
	 * second try, while pt_PT falls back to "en".
	 */
	private static String getClosestLocale(Locale locale) {
		int index = LOCALES.indexOf(locale.getLanguage());
		if (index == -1) {
			index = LOCALES.indexOf(locale.getLanguage()+'_'+locale.getCountry());
			if (index == -1) {
				index = 1;
			}
		}
		return LOCALES.get(index);
	}
	
	/**
	 * Walks the resources under /content/nl_<locale>/ breadth-first: paths ending in "/" are
	 * expanded and only ".article" files are parsed. The locale's map is placed in ARTICLES before
	 * the walk fills it.
	 */
	private static void init(ServletContext servletContext, String locale) throws ParserConfigurationException {
		Map<ArticleKey,Article> map = new Hashtable<ArticleKey,Article>();
		
		ARTICLES.put(locale, map);
		
		DocumentBuilder builder = FACTORY.newDocumentBuilder();
		
		Queue<String> queue = new ArrayDeque<String>();
		queue.offer("/content/nl_"+locale+"/");
		
		do {
			String next = queue.poll();
			if (next.endsWith("/")) {
				// null when the folder is absent (no articles for the locale)
				Set<String> paths = servletContext.getResourcePaths(next);
				if (paths != null) {
					for (String resourcePath : paths) {
						queue.offer(resourcePath);
					}
				}
			} else {
				if (next.endsWith(".article")) {
					InputStream is = servletContext.getResourceAsStream(next);
					if (is != null) {
						Article article = new Article(null, next);
						article.setLocale(LocaleUtil.toLocale(locale));
						try {
							List<ArticleKey> keys = article.read(builder.parse(is));
							// An article that yields no keys goes into neither map, so neither get
							// can return it.
							if (!keys.isEmpty()) {
								ARTICLES_BY_PATH.put(article.getPath(), article);
								for (ArticleKey key : keys) {
									map.put(key, article);
								}
							}
						} catch (Exception e) {
							// A file that fails to parse is logged under its path and skipped, and
							// the walk goes on.
							servletContext.log(next, e);
						} finally {
							// Closed whether parsing succeeded or not.
							IOUtil.close(is);
						}
					}
				}
			}
		} while (!queue.isEmpty());
	}
	
	/**
	 * Gets a map containing articles for the specified locale. Keys are {@link ArticleKey} objects and values are {@link Article} objects.
	 * @param servletContext
	 * @param locale
	 * @return A map containing articles for the specified locale.
	 * @throws ServletException
	 */
	public static Map<ArticleKey,Article> get(ServletContext servletContext, Locale locale) throws ServletException {
		String key = getClosestLocale(locale);
		// Returns LOCALES entries, so every caller resolving to the same locale locks the same
		// String instance. The containsKey check inside the lock lets init run once per locale.
		synchronized (key) {
			if (!ARTICLES.containsKey(key)) {
				try {
					init(servletContext, key);
				} catch (ParserConfigurationException e) {
					throw new ServletException(e);
				}
			}
		}
		return ARTICLES.get(key);
	}
	
	/**
	 * Gets the article at the specified path within the servlet context, or <code>null</code> if no such article exists.
	 * @param path
	 * @return The article at the specified path, or <code>null</code> if no such article exists.
	 */
	public static Article get(String path) {
		// Holds only articles of locales already loaded through get(ServletContext, Locale).
		return ARTICLES_BY_PATH.get(path);
	}
	
}
