/*
 * Streams the issue-group section of an XML report from an analysis result and collects the
 * knowledge-base articles it refers to. write() walks the findings, skipping informational ones
 * unless the config includes them. For each finding it emits an item holding the issue type, one
 * variant (source/sink or API/caller signatures plus a nested call trace), an optional fix
 * reference and the severity. Articles found for each finding's type and language are gathered
 * into an Advisories object with counts, severity tallies and language tags, then widened with the
 * articles they reference, and returned to the caller. All helpers write to one shared StAXWriter,
 * so every element they begin must be ended in matching order.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.internal.reporting.util.DisplayUtil;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.ArticleKey;
import com.ibm.appscan.kb.Articles;
import com.ibm.appscan.reporting.ReportConfig;
import com.ibm.appscan.result.model.IAnalysisResult;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.ISite;
import com.ibm.appscan.result.model.ITraceNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.Severity;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;

/**
 * Writes the issue-group element.
 */
public class IssueGroupWriter {
	/**
	 * Vulnerability type name that write() treats as informational, alongside the Informational
	 * severity, when info issues are excluded.
	 */
	static final String VULN_INFO = "Vulnerability.Info";

	private static final String E_ISSUE_GROUP = "issue-group";
	private static final String E_ITEM = "item";
	private static final String E_ISSUE_TYPE = "issue-type";
	private static final String E_REF = "ref";
	private static final String E_VARS_COUNT = "variants-count";
	private static final String E_VAR_GROUP = "variant-group";
	private static final String E_ISSUE_INFO = "issue-information";
	private static final String E_METHOD_SIG = "method-signature";
	private static final String E_METHOD_SIG2 = "method-signature2";
	private static final String E_TRACE = "call-trace";
	private static final String E_CALL = "call-invocation";
	private static final String E_FIX = "fix";
	private static final String E_SEVERITY = "severity";
	private static final String E_SEVERITY_ID = "severity-id";
	private static final String E_DISPLAY_NAME = "display-name";
	private static final String E_PUBLISH_DATE = "publish-date";
	private static final String E_DESCRIPTION = "description";
	private static final String E_URL = "url-for-info";
	private static final String E_FIX_RESOLUTION_TEXT = "fix-resolution-text";
	
	/**
	 * HIGHLIGHT_START closes the current CDATA section and opens a highlight element with its own
	 * CDATA; HIGHLIGHT_END closes that and reopens CDATA, so both are only valid between
	 * CONTEXT_START and CONTEXT_END.
	 */
	private static final String CONTEXT_START = "<context><![CDATA["; //$NON-NLS-1$
	private static final String CONTEXT_END = "]]></context>"; //$NON-NLS-1$
	private static final String HIGHLIGHT_START = "]]><highlight><![CDATA["; //$NON-NLS-1$
	private static final String HIGHLIGHT_END = "]]></highlight><![CDATA["; //$NON-NLS-1$

	private static final String A_TYPE = "type"; //$NON-NLS-1$
	private static final String A_SIGNATURE = "signature"; //$NON-NLS-1$
	private static final String A_FILENAME = "filename"; //$NON-NLS-1$
	private static final String A_LINE = "line"; //$NON-NLS-1$
	private static final String A_LABEL = "label"; //$NON-NLS-1$
	private static final String A_FIX = "fix"; //$NON-NLS-1$
	private static final String A_ALTERNATE = "alternate"; //$NON-NLS-1$
	private static final String A_ADVISORY = "advisory"; //$NON-NLS-1$
	private static final String A_ID = "id"; //$NON-NLS-1$
	private static final String A_HIDE = "hide"; //$NON-NLS-1$
	private static final String A_TOTAL_ISSUES = "total"; //$NON-NLS-1$

	private static final String A_NONE = "none"; //$NON-NLS-1$

	/**
	 * Adds the finding's language to the article's tag collection; IssueTypeGroupWriter later uses
	 * these tags to choose which security risks to reference.
	 */
	private static void addTags(ArticleData data, IVulnerabilityFinding finding){
		data.m_tags.add(finding.getLanguage().toString());
	}	

	/**
	 * Weight 1 marks the article found by vulnerability type alone, and weight 0 the language- and
	 * identifier-specific one. Only weight 1 raises the count and severity tallies of an existing
	 * entry, and a type-to-article mapping is recorded only when a weight-1 article is seen for
	 * the first time.
	 */
	private static void updateAdvisories(Article article, Advisories advisories, IVulnerabilityFinding finding, int weight) {
		if (article == null)
			return;
		if(advisories.m_articles.containsKey(article)){
			ArticleData data = advisories.m_articles.get(article); 
			addTags(data, finding);
			if(weight == 1) {
				data.m_count++;		
				data.updateSeverity(finding.getServerity());
			}
		} else {
			ArticleData data = new ArticleData(weight);
			addTags(data, finding);
			advisories.m_articles.put(article,data);
			if(weight == 1) {
				data.updateSeverity(finding.getServerity());
				advisories.addTypeMapping(finding.getVulnerabilityType().getName(), article);
			}
		}
	}

	/**
	 * Returns two slots: [0] is the article looked up by type name only, and [1] is the language-
	 * and identifier-specific article, or null when it is the same as [0] or the lookup finds
	 * nothing.
	 */
	private static Article[] writeIssueType(StAXWriter writer, IVulnerabilityFinding finding, Articles kbarticles) throws XMLStreamException {
		Article[] articles = new Article[2];
		String vulnType = finding.getVulnerabilityType().getName();
		ArticleKey key = ArticleKey.create(vulnType);
		articles[0] = kbarticles.getArticle(key);

		writer.beginElement(E_ISSUE_TYPE);
		writer.beginElement(E_REF);

		// The ref text is the article name when one exists, otherwise the raw vulnerability type
		// name.
		if (articles[0] != null)
			writer.endElement(articles[0].getName());
		else
			writer.endElement(vulnType);

		// Closes issue-type; the ref element was already closed by the endElement call that wrote
		// its text.
		writer.endElement();

		String language = finding.getLanguage().toString();

		if (language != null) {
			key = ArticleKey.create(vulnType, language.toLowerCase(), finding.getIdentifier());
			Article temp = kbarticles.getArticle(key);
			// Leaving [1] null when both lookups return the same article stops that article from
			// being counted again at weight 0, and means the variant then gets no advisory
			// attribute.
			if (articles[0] == null || !articles[0].equals(temp)) {
				articles[1] = temp;
			}

		}

		return articles;
	}

	/**
	 * Begin an element for each node.
	 * 
	 * @param writer
	 *            the writer
	 * @param finding
	 *            the issue
	 * @param sig
	 *            method signature
	 * @throws XMLStreamException
	 */
	private static void beginCallInvocation(StAXWriter writer, IVulnerabilityFinding finding, String sig) throws XMLStreamException {
		// The call-invocation element is left open so that children and nested invocations can
		// follow; writeTrace closes it later.
		writer.beginElement(E_CALL);
		writer.setAttribute(A_SIGNATURE, DisplayUtil.shortenSignature(finding, sig));
	}

	private static void setFileAttributes(StAXWriter writer, ISite site, boolean shorten) throws XMLStreamException {
		if (!site.getMethodSignature().startsWith("<external_")) { //$NON-NLS-1$
			String filename = DisplayUtil.getFilename(site, shorten);
			
			int line = site.getLine();
			if (line > 0)
				filename += ":" + line; //$NON-NLS-1$
			
			writer.setAttribute(A_FILENAME, filename);
		}
	}

	/**
	 * Highlights all occurrences of the toHighlight string within the context.
	 * 
	 * @param context
	 *            the context as a string
	 * @param toHighlight
	 *            the string to be highlighted
	 * @return the context with highlight tags around all occurrences of the
	 *         toHighlight string
	 */
	private static String highlight(String context, String toHighlight) {
		// Matches toHighlight only when it is bounded by a non-word character or an end of the
		// string, so in "ab b" only the standalone "b" matches. Groups 1 and 2 capture those
		// boundaries so the replacement can put them back.
		Pattern pattern = Pattern.compile("(^|\\W)" + Pattern.quote(toHighlight) + "(\\W|$)"); //$NON-NLS-1$ //$NON-NLS-2$
		Matcher matcher = pattern.matcher(context);
		StringBuffer sb = new StringBuffer();
		String replacement = "$1" + HIGHLIGHT_START + Matcher.quoteReplacement(toHighlight) //$NON-NLS-1$
				+ HIGHLIGHT_END + "$2"; //$NON-NLS-1$
		while (matcher.find()) {
			matcher.appendReplacement(sb, replacement);
			// Because group 2 consumes the trailing boundary, rematching on the remaining text
			// lets ^ stand in as the next leading boundary. In "b b", the first match takes " "
			// and the remainder "b" still matches through ^, so both occurrences are highlighted.
			context = context.substring(matcher.end());
			// matcher gets reset so recreate it using remaining string
			matcher = pattern.matcher(context);
		}
		// Appends whatever follows the last match, or the whole context when nothing matched.
		return matcher.appendTail(sb).toString();
	}

	/**
	 * Write the context for each node, highlighting as necessary.
	 * 
	 * @param writer
	 *            writer for instance data
	 * @param site
	 *            site to set context
	 * @param toHighlight
	 *            null if all text needs to be highlighted; empty string if
	 *            nothing is to be highlighted; non-empty string if an instance
	 *            of that string needs to be highlighted
	 * @throws XMLStreamException
	 */
	private static void setContext(StAXWriter writer, ISite site, String toHighlight) throws XMLStreamException {
		String context = site.getContext();
		// A null or blank context writes nothing, so no context element appears.
		if (context == null || context.trim().equals("")) //$NON-NLS-1$
			return;
		context = DisplayUtil.shortenTrace(site, context);
		// CDATA cannot contain "]]>", so each occurrence is split across two CDATA sections, one
		// ending after "]]" and the next beginning with ">".
		context = context.replace("]]>", "]]]]><![CDATA[>"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer buffer = new StringBuffer(CONTEXT_START);
		// null highlights the whole context, a blank string highlights nothing, and any other
		// string is highlighted wherever it occurs as a whole word.
		if (toHighlight == null) {
			buffer.append(HIGHLIGHT_START).append(context).append(HIGHLIGHT_END);
		} else if ("".equals(toHighlight.trim())) { //$NON-NLS-1$
			buffer.append(context);
		} else {
			buffer.append(highlight(context, toHighlight));
		}
		buffer.append(CONTEXT_END);
		// The buffer is raw markup that the writer inserts as is.
		writer.appendFragment(buffer.toString());
		writer.flush();
	}

	/**
	 * @param signature
	 * @param sig
	 * @return true if the signature of the site matches sig, where sig does not
	 *         have any parameters
	 */
	private static boolean signaturesMatch(String signature, String sig) {
		// Drops everything from the first "{" before comparing, so "Foo.bar{int}" matches
		// "Foo.bar". A signature with no brace must be exactly equal.
		int brace = signature.indexOf("{"); //$NON-NLS-1$
		if (brace > -1) {
			signature = signature.substring(0, brace);
		}
		return signature.equals(sig);
	}

	/**
	 * Write the call trace for each vulnerability finding.
	 * 
	 * @param writer
	 *            writer to use
	 * @param finding
	 *            finding with call trace
	 * @throws XMLStreamException
	 */
	public static void writeTrace(StAXWriter writer, IVulnerabilityFinding finding) throws XMLStreamException {
		writer.beginElement(E_TRACE);

		List<ITraceNode> trace = finding.getTrace();
		if (!trace.isEmpty()) {
			// Stays false for the first NONE node, so the outermost invocation gets no filename
			// attribute and every later one does.
			boolean setFileAttributes = false;
			for (ITraceNode node : trace) {
				// NONE opens a call-invocation that stays open, UP closes the innermost open one,
				// and DOWN writes nothing, so the element nesting follows the trace's up and down
				// steps.
				switch (node.getDirection()) {
				case NONE:
					String sig = node.getMethodSignature();
					beginCallInvocation(writer, finding, sig);
					writer.setAttribute(A_TYPE, node.getType());
					if (setFileAttributes)
						setFileAttributes(writer, node, false);

					IDivergentNode fix = finding.getDivergentNode();
					if (fix != null) {
						// Fix signatures starting with "Unique_" never mark a node. Otherwise the
						// node whose signature matches the fix gets the fix reference, and failing
						// that, the first matching alternate signature sets alternate="true".
						if (!fix.getSignature().startsWith("Unique_")) { //$NON-NLS-1$
							String signature = fix.getSignature();
							if (signaturesMatch(signature, sig)) {
								writer.setAttribute(A_FIX, RefHelper.getFixRefID(fix));
							} else {
								for (String alternate : fix.getAlternateSignatures()) {
									if (signaturesMatch(alternate, sig)) {
										writer.setAttribute(A_ALTERNATE, "true"); //$NON-NLS-1$
										break;
									}
								}
							}
						}
					}
					// For arg 0 the highlight text is taken from the method signature; otherwise
					// it is the shortened taint name.
					String shortenedTrace = node.getArg() == 0 ? DisplayUtil.extractMethod(node, sig) : DisplayUtil.shortenTrace(node, node.getTaintName());
					setContext(writer, node, shortenedTrace);
					setFileAttributes = true;
					break;
				case UP:
					writer.endElement();
					break;
				case DOWN:
				}
			}
		} else {
			// With an empty trace a single invocation is built from the finding itself, and no
			// filename attribute is set on it.
			String sig = finding.getMethodSignature();
			beginCallInvocation(writer, finding, sig);
			setContext(writer, finding, DisplayUtil.extractMethod(finding, sig));
		}

		// end call-invocation
		writer.endElement();

		// end call trace
		writer.endElement();
	}

	/**
	 * In trial mode the variant count is 0 and variant-group is written empty; otherwise exactly
	 * one variant is written.
	 */
	private static void writeVariantGroup(StAXWriter writer, IVulnerabilityFinding finding, Article article, boolean isTrial) throws XMLStreamException {
		writer.beginElement(E_VARS_COUNT);
		writer.endElement(isTrial ? "0" : "1"); //$NON-NLS-1$ //$NON-NLS-2$

		writer.beginElement(E_VAR_GROUP);

		if (!isTrial) {
			Language.LANGUAGE language = finding.getLanguage();
			// begin variant
			writer.beginElement(E_ITEM);
			// A random UUID gives the variant an id that differs on every run.
			writer.setAttribute(A_ID, UUID.randomUUID().toString());

			writer.beginElement(E_ISSUE_INFO);
			// WS findings are typed "none" and get no call trace further down.
			writer.setAttribute(A_TYPE, language == Language.LANGUAGE.WS ? A_NONE : E_TRACE);

			String signature = finding.getIdentifier();

			ISite srcSite = finding.getSourceSite();
			// Without a source site, API or caller signatures are written instead. WS findings
			// skip method-signature, label method-signature2 as a file, and then add whichever
			// descriptive fields are non-empty.
			if (srcSite == null) {
				if (language != Language.LANGUAGE.WS) {
					String label;
					if (language == Language.LANGUAGE.PBSA) {
						label = "synopsisColon"; //$NON-NLS-1$
					} else {
						label = "apiColon"; //$NON-NLS-1$
					}
					writer.beginElement(E_METHOD_SIG);
					writer.setAttribute(A_LABEL, label);
					if (article != null)
						writer.setAttribute(A_ADVISORY, RefHelper.getAdvisoryRefID(article));
					writer.endElement(DisplayUtil.shortenSignature(finding, signature));
				}
				
				String label = language == Language.LANGUAGE.WS ? "fileColon" : "callerColon";//$NON-NLS-1$ //$NON-NLS-2$
				writer.beginElement(E_METHOD_SIG2);
				writer.setAttribute(A_LABEL, label);
				writer.setAttribute(A_LINE, finding.getLine() + ""); //$NON-NLS-1$
				writer.endElement(DisplayUtil.shortenSignature(finding, finding.getCallerMethodSignature()));
				
				if(language == Language.LANGUAGE.WS){
					if(finding.getDisplayName() != null){
						writer.beginElement(E_DISPLAY_NAME);
						writer.setAttribute(A_LABEL, "displayNameColon");//$NON-NLS-1$
						writer.endElement(finding.getDisplayName());
					}
					if(finding.getPublishDate() != null && !finding.getPublishDate().isEmpty()){
						writer.beginElement(E_PUBLISH_DATE);
						writer.setAttribute(A_LABEL, "publishDateColon");//$NON-NLS-1$
						writer.endElement(finding.getPublishDate());
					}
					if(finding.getDescription() != null && !finding.getDescription().isEmpty()){
						writer.beginElement(E_DESCRIPTION);
						writer.setAttribute(A_LABEL, "descriptionColon");//$NON-NLS-1$
						writer.endElement(finding.getDescription());
					}
					if(finding.getFixResolutionText() != null && !finding.getFixResolutionText().isEmpty()){
						writer.beginElement(E_FIX_RESOLUTION_TEXT);
						writer.setAttribute(A_LABEL, "resolutionColon");//$NON-NLS-1$
						writer.endElement(finding.getFixResolutionText());
					}
					if(finding.getUrl() != null && !finding.getUrl().isEmpty()){
						writer.beginElement(E_URL);
						writer.setAttribute(A_LABEL, "urlColon");//$NON-NLS-1$
						writer.endElement(finding.getUrl());
					}
				}
			} else {
				// trace - always show source
				writer.beginElement(E_METHOD_SIG);
				writer.setAttribute(A_LABEL, "sourceColon"); //$NON-NLS-1$
				// The source and sink sites are cast to ITraceNode, so they must be trace nodes or
				// a ClassCastException is thrown.
				writer.setAttribute(A_TYPE, ((ITraceNode) srcSite).getType());
				setFileAttributes(writer, srcSite, true);
				writer.endElement(DisplayUtil.shortenSignature(srcSite, srcSite.getMethodSignature()));

				writer.beginElement(E_METHOD_SIG2);
				writer.setAttribute(A_LABEL, "sinkColon"); //$NON-NLS-1$
				writer.setAttribute(A_TYPE, ((ITraceNode) finding.getSinkSite()).getType());
				setFileAttributes(writer, finding, true);
				if (article != null)
					writer.setAttribute(A_ADVISORY, RefHelper.getAdvisoryRefID(article));
				writer.endElement(DisplayUtil.shortenSignature(finding, signature));
			}

			if (language != Language.LANGUAGE.WS) {
				// write call trace in variant
				writeTrace(writer, finding);
			}
			
			// Closes issue-information.
			writer.endElement();

			// end variant
			writer.endElement();
		}
		
		// end variant group
		writer.endElement();
	}

	/**
	 * Breadth-first walk over article references. Each newly found article is added at weight 0
	 * and queued, and the containsKey check keeps an article from being added or queued twice, so
	 * reference cycles still end.
	 */
	private static void addReferencedArticles(Articles kbarticles, Advisories advisories) {
		Article article = null;
		Queue<Article> queue = new ArrayDeque<Article>(advisories.getArticles());

		while ((article = queue.poll()) != null) {
			for (String path : article.getReferencedArticlePaths()) {
				Article refArticle = kbarticles.getArticle(path);
				if (refArticle != null && !advisories.m_articles.containsKey(refArticle)) {
					advisories.m_articles.put(refArticle, new ArticleData(0));
					queue.offer(refArticle);
				}
			}
		}
	}

	/**
	 * Writes out the list of issues.
	 * 
	 * @param writer
	 *            The writer to use
	 * @param config
	 *            The report configuration holding the result
	 * @throws XMLStreamException
	 */
	static Advisories write(StAXWriter writer, ReportConfig config) throws XMLStreamException {
		Articles kbarticles = new Articles(config.getLocale());
		Advisories advisories = new Advisories();
		IAnalysisResult result = config.getResult();

		writer.beginElement(E_ISSUE_GROUP);
		// The total ignores the per-finding filter below. For example, 10 findings of which 3 are
		// informational gives total="7" when info issues are excluded.
		int total = result.getNumFindings();
		if (!config.includeInfoIssues()) {
			total -= result.getNumInfoFindings();
		}
		
		writer.setAttribute(A_TOTAL_ISSUES, String.valueOf(total));
		
		for (IVulnerabilityFinding finding : result.getVulnerabilityFindings()) {
			// A finding is skipped if either its type is Vulnerability.Info or its severity is
			// Informational.
			if (!config.includeInfoIssues() && (VULN_INFO.equals(finding.getVulnerabilityType().getName()) || finding.getServerity() == Severity.Informational)) {
				continue;
			}

			// Begin item for each issue
			writer.beginElement(E_ITEM);
			// The item id comes from the finding's hashCode.
			writer.setAttribute(A_ID, String.valueOf(finding.hashCode()));

			/** Write the issue type and update advisories */
			Article[] temp = writeIssueType(writer, finding, kbarticles);
			// The type-only article is counted at weight 1; the language-specific one is recorded
			// at weight 0.
			updateAdvisories(temp[0], advisories, finding, 1);
			updateAdvisories(temp[1], advisories, finding, 0);

			/** Write the variant group and trace */
			writeVariantGroup(writer, finding, temp[1], config.isTrial());

			// fix
			IDivergentNode fix = finding.getDivergentNode();
			if (fix != null) {
				writer.beginElement(E_FIX);
				writer.beginElement(E_REF);
				// If the name starts with Unique_ then it is not a fix node and should be hidden
				if (fix.getSignature().startsWith("Unique_")) { //$NON-NLS-1$
					writer.setAttribute(A_HIDE, "true"); //$NON-NLS-1$
				}
				// The ref text is the fix reference id; the element is written even when it is
				// hidden.
				writer.endElement(RefHelper.getFixRefID(fix));
				writer.endElement();
			}

			// severity
			String id = finding.getServerity().getID();
			writer.beginElement(E_SEVERITY);
			// The severity text is a localized message looked up under "severity_" followed by the
			// severity id.
			writer.endElement(config.getMessages().getMessage("severity_" + id)); //$NON-NLS-1$
			writer.beginElement(E_SEVERITY_ID);
			writer.endElement(id);
			
			// end issue
			writer.endElement();
			// Each finished item is flushed so that output streams one issue at a time.
			writer.flush();
		}
		// end issue list
		writer.endElement();

		// Runs after every item is written, so articles reached only through references enter the
		// map at weight 0 and get no count or severity tallies.
		addReferencedArticles(kbarticles, advisories);

		return advisories;
	}
}
