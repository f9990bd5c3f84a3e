package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.SecurityRisk;
import com.ibm.appscan.reporting.ReportConfig;

import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Writes the issue type group.
 */
public class IssueTypeGroupWriter {
	private static final String E_ISSUE_TYPE_GROUP = "issue-type-group"; //$NON-NLS-1$
	private static final String E_ITEM = "item"; //$NON-NLS-1$
	private static final String E_NAME = "name"; //$NON-NLS-1$
	private static final String E_DESCRIPTION = "testDescription"; //$NON-NLS-1$
	private static final String E_CAUSES = "causes"; //$NON-NLS-1$
	private static final String E_RISKS = "security-risks"; //$NON-NLS-1$
	private static final String E_ADVISORY = "advisory"; //$NON-NLS-1$
	private static final String E_REF = "ref"; //$NON-NLS-1$

	private static final String A_MAX = "maxIssuesPerIssueType"; //$NON-NLS-1$
	private static final String A_ID = "id"; //$NON-NLS-1$
	private static final String A_COUNT = "count"; //$NON-NLS-1$
	private static final String A_INFO = "info"; //$NON-NLS-1$
	private static final String A_LOW = "low"; //$NON-NLS-1$
	private static final String A_MEDIUM = "medium"; //$NON-NLS-1$
	private static final String A_HIGH = "high"; //$NON-NLS-1$

	/**
	 * Writes the issue type group and references all advisories and risks.
	 * 
	 * @param writer
	 *            The writer to use
	 * @param advisories
	 *            Contains the advisory data for the issue types
	 * @param config
	 *            The report configuration
	 * @throws XMLStreamException
	 */
	static void write(StAXWriter writer, Advisories advisories, ReportConfig config) throws XMLStreamException {
		writer.beginElement(E_ISSUE_TYPE_GROUP);

		int max = 0;
		// Entries with zero count are included but cannot raise max above 0.
		for (Map.Entry<Article, ArticleData> entry : advisories) {
			max = Math.max(max, entry.getValue().m_count);
		}
		writer.setAttribute(A_MAX, String.valueOf(max));

		for (Map.Entry<Article, ArticleData> entry : advisories) {
			ArticleData data = entry.getValue();
			int count = data.m_count;
			// Zero-count entries are articles that only collected tags or were reached by
			// reference. They get no issue-type item.
			if (count == 0) {
				continue;
			}
			Article article = entry.getKey();
			String name = article.getName();
			writer.beginElement(E_ITEM);
			writer.setAttribute(A_ID, name);
			writer.setAttribute(A_COUNT, String.valueOf(count));
			writer.setAttribute(A_INFO, String.valueOf(data.m_info));
			writer.setAttribute(A_LOW, String.valueOf(data.m_low));
			writer.setAttribute(A_MEDIUM, String.valueOf(data.m_medium));
			writer.setAttribute(A_HIGH, String.valueOf(data.m_high));

			// name
			writer.beginElement(E_NAME);
			writer.endElement(name);

			// test description
			writer.beginElement(E_DESCRIPTION);
			String summary = article.getSummary();
			// An empty summary falls back to the "not.available" message.
			writer.endElement(summary.isEmpty() ? config.getMessages().getMessage("not.available") : summary); //$NON-NLS-1$

			// causes
			if (!article.getCause().isEmpty()) {
				writer.beginElement(E_CAUSES);
				writer.beginElement(E_REF);
				writer.endElement(RefHelper.getCauseRefID(article));
				writer.endElement();
			}

			// security risks
			if (!article.getRisks().isEmpty()) {
				// The security-risks element is written whenever the article has risks. It can end
				// up empty when no risk matches the collected tags.
				writer.beginElement(E_RISKS);
				for (SecurityRisk risk : article.getRisks()) {
					// Only risks whose tags match the languages gathered from counted findings are
					// referenced.
					if (risk.hasTags(data.m_tags)) {
						writer.beginElement(E_REF);
						writer.endElement(risk.getID());
					}
				}
				writer.endElement();
			}
			
			//advisory
			writer.beginElement(E_ADVISORY);
			writer.beginElement(E_REF);
			writer.endElement(RefHelper.getAdvisoryRefID(article));
			writer.endElement();
			
			// end issue type
			writer.endElement();
			writer.flush();
		}

		// end issue type groups
		writer.endElement();
	}
}
