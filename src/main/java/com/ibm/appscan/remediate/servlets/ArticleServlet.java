/*
 * Serves knowledge-base articles for GET requests. It finds an Article through ArticleManager,
 * either by a resource path under /content/ or by an "id" parameter looked up in the request
 * locale's article map. It then writes the article and a dictionary bundle into an in-memory XML
 * document and transforms that with an XSL stylesheet into the response.
 */
package com.ibm.appscan.remediate.servlets;

import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.LocaleUtil;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.internal.reporting.AdvisoryGroupWriter;
import com.ibm.appscan.internal.reporting.DictionaryWriter;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.ArticleKey;
import com.ibm.appscan.remediate.ArticleManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A servlet used to view articles.
 * @ibm-part-of remediation
 */
@WebServlet(urlPatterns={"/kbarticles/*"}, loadOnStartup=1)
public class ArticleServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final TransformerFactory FACTORY = TransformerFactory.newInstance();
	
	private static final String E_ROOT = "root";
	private static final String E_ARTICLE = "article";
	
	@Override
	public void init() throws ServletException {
		super.init();
		// With loadOnStartup=1, this scans the default locale's content before the first request;
		// the returned map is discarded.
		ArticleManager.get(getServletContext(), Locale.getDefault());
	}
	
	// Buffers the whole document in memory as a root element holding the dictionary entries
	// followed by the article element.
	private Source getArticleAsSource(Article article) throws ServletException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		StAXWriter out = null;
		
		try {
			out = new StAXWriter(baos);
			
			out.beginElement(E_ROOT);
			
			// The bundle follows the article's locale, not the request's, so labels match the
			// article's language.
			DictionaryWriter.write(out, ResourceBundle.getBundle("com.ibm.appscan.remediate.dictionary", article.getLocale(), getClass().getClassLoader()));
			
			AdvisoryGroupWriter.write(out, E_ARTICLE, article, null);
			
			out.endElement();
		} catch (XMLStreamException e) {
			throw new ServletException(e);
		} finally {
			// out is null only when the StAXWriter constructor threw.
			if (out != null) {
				out.close();
			}
		}
		
		return new StreamSource(new ByteArrayInputStream(baos.toByteArray()));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Article article = null;
		
		String path = request.getPathInfo();
		// Paths under /content/nl_<locale>/ are looked up directly, once that locale is loaded.
		// Otherwise the "id" parameter is looked up among the articles for the request locale.
		if (path != null && path.startsWith("/content/")) {
			// For "/content/nl_pt_BR/x.article" the group is "pt_BR", so that locale's articles
			// are loaded, and the path lookup below can then succeed.
			Matcher m = Pattern.compile("^/content/nl_([^/]+)/").matcher(path);
			if (m.find()) {
				ArticleManager.get(getServletContext(), LocaleUtil.toLocale(m.group(1)));
			}
			// Null unless the path was loaded and its article yielded at least one key.
			article = ArticleManager.get(path);
		} else {
			String id = request.getParameter("id");
			if (id != null) {
				Map<ArticleKey,Article> articles = ArticleManager.get(getServletContext(), request.getLocale());
				article = articles.get(ArticleKey.create(id));
			}
		}
		
		if (article == null) {
			// A missing article gives a 404 with an empty body.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} else {
			// This must come before getWriter for UTF-8 to apply to the output.
			response.setCharacterEncoding("UTF-8");
			InputStream is = getServletContext().getResourceAsStream("/WEB-INF/xsl/article.xsl");
			// Without the stylesheet, nothing is written and the default status stands.
			if (is != null) {
				try {
					Transformer transformer = FACTORY.newTransformer(new StreamSource(is));
					
					transformer.transform(getArticleAsSource(article), new StreamResult(response.getWriter()));
				} catch (TransformerException e) {
					throw new ServletException(e);
				} finally {
					IOUtil.close(is);
				}
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// do nothing
	}

}
