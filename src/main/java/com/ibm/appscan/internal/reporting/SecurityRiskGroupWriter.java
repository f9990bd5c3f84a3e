package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.SecurityRisk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class SecurityRiskGroupWriter {

	private static final String E_RISK_GROUP = "security-risk-group"; //$NON-NLS-1$
	private static final String E_ITEM = "item"; //$NON-NLS-1$
	private static final String A_MAX = "maxIssuesPerSecurityRisk"; //$NON-NLS-1$
	private static final String A_ID = "id"; //$NON-NLS-1$
	private static final String A_TAGS = "tags"; //$NON-NLS-1$

	/**
	 * Every tag gets a trailing comma: [a, b] gives "a,b,", and no tags give "".
	 */
	private static String joinTags(Collection<String> tags) {
		StringBuffer buffer = new StringBuffer();
		for (String tag : tags) {
			buffer.append(tag).append(',');
		}
		return buffer.toString();
	}

	private static void writeRisk(StAXWriter writer, SecurityRisk risk, String element) throws XMLStreamException {
		writer.beginElement(element);
		writer.setAttribute(A_ID, risk.getID());
		writer.setAttribute(A_TAGS, joinTags(risk.getTags()));
		writer.endElement(risk.getText());
	}

	static void writeRisk(StAXWriter writer, SecurityRisk risk, ArticleData data, String element) throws XMLStreamException {
		// without article data, the risk is written regardless of its tags
		if (data!= null) {
			if (!risk.hasTags(data.m_tags)) {
				return; // top-level tag does not apply to this risk; ignore it
			}
		}
		writeRisk(writer, risk, element);
	}

	static void write(StAXWriter writer, Advisories advisories) throws XMLStreamException {

		writer.beginElement(E_RISK_GROUP);

		// save the risks, and track the max counts. collect unique IDs only.

		List<String> ids = new ArrayList<String>();
		// Risks are collected first because the max attribute must be written before any child
		// item.
		List<SecurityRisk> risks = new ArrayList<SecurityRisk>();
		int max = 0;

		for (Map.Entry<Article,ArticleData> entry : advisories) {

			ArticleData data = entry.getValue();
			// Articles with a zero count add no risks and do not affect max.
			if (data.m_count == 0) continue;

			for (SecurityRisk risk : entry.getKey().getRisks()) {
				String id = risk.getID();
				// The ID is recorded before the tag check, so a risk skipped for one article is
				// not reconsidered for a later one.
				if (ids.contains(id)) continue; // id already processed
				ids.add(id);
				if (!risk.hasTags(data.m_tags)) continue; // top-level tag does not apply to this risk
				risks.add(risk);
				// Max is the largest count among articles that contributed a risk, or 0 when none
				// did.
				max = Math.max(max, data.m_count);
			}

		}

		writer.setAttribute(A_MAX, max+""); //$NON-NLS-1$

		for (SecurityRisk risk : risks) {
			writeRisk(writer, risk, E_ITEM);
		}

		writer.endElement();

		writer.flush();

	}

}
