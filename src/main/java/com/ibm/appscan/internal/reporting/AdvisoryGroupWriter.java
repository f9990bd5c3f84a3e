/*
 * Serializes the aggregated advisories into an advisory-group XML subtree through a StAXWriter.
 * The package-level entry wraps one item per Advisories entry, and the private write builds each
 * item. An item holds the name, the description, an optional mitigation, a cause reference,
 * security risks (written by SecurityRiskGroupWriter) and link lists. In trial mode the
 * description and mitigation elements are still written but left empty.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.kb.SecurityLink;
import com.ibm.appscan.kb.SecurityRisk;
import com.ibm.appscan.reporting.ReportConfig;

import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.DocumentFragment;

/**
 * Generator of advisory-group subtree.
 */
public class AdvisoryGroupWriter {

	// elements
	private static final String E_ADVISORY_GROUP = "advisory-group";
	private static final String E_ITEM = "item";
	private static final String E_NAME = "name";
	private static final String E_DESCRIPTION = "testDescriptionMixed";
	private static final String E_TECH_DESCRIPTION = "testTechnicalDescriptionMixed";
	private static final String E_CAUSES = "causes";
	private static final String E_CAUSE = "cause";
	private static final String E_RISKS = "securityRisks";
	private static final String E_RISK = "securityRisk";
	private static final String E_XFORCE = "xfid";
	private static final String E_LINK = "link";
	private static final String E_OWASP = "owasp";
	private static final String E_REF = "ref";

	// attributes
	private static final String A_ID = "id";
	private static final String A_TARGET = "target";

	/**
	 * Writes nothing when the collection is null, but an empty collection still yields the wrapper
	 * element with no children. Each link becomes a childName element carrying the link text. Only
	 * when name is the xfid element does it also get id and target attributes, so the owasp refs
	 * carry text alone.
	 */
	private static void writeLinks(StAXWriter writer,
			Collection<SecurityLink> links, String name, String childName)
			throws XMLStreamException {
		if (links == null) {
			return;
		}
		writer.beginElement(name);
		for (SecurityLink link : links) {
			writer.beginElement(childName);
			if (E_XFORCE.endsWith(name)) {
				writer.setAttribute(A_ID, link.getText());
				writer.setAttribute(A_TARGET, link.getHREF());
			}
			writer.endElement(link.getText());
		}
		writer.endElement();
	}

	private static void write(StAXWriter writer, String name, Article article,
			ArticleData data, boolean isTrial) throws XMLStreamException {
		writer.beginElement(name);
		writer.setAttribute(A_ID, RefHelper.getAdvisoryRefID(article));

		writer.beginElement(E_NAME);
		writer.endElement(article.getName());

		writer.beginElement(E_DESCRIPTION);
		if (!isTrial) {
			writer.appendFragment(article.getDescription());
		}
		writer.endElement();
		writer.flush();

		DocumentFragment mitigation = article.getMitigation();
		if (mitigation != null) {
			writer.beginElement(E_TECH_DESCRIPTION);
			if (!isTrial) {
				writer.appendFragment(mitigation);
			}
			writer.endElement();
			writer.flush();
		}

		// The cause element holds the same RefHelper.getCauseRefID value that CauseGroupWriter
		// puts on its item id, which links the advisory to its cause-group entry. An article with
		// an empty cause gets no entry in either place.
		if (!article.getCause().isEmpty()) {
			writer.beginElement(E_CAUSES);
			writer.beginElement(E_CAUSE);
			writer.endElement(RefHelper.getCauseRefID(article));
			writer.endElement();
		}

		if (!article.getRisks().isEmpty()) {
			writer.beginElement(E_RISKS);
			for (SecurityRisk risk : article.getRisks()) {
				SecurityRiskGroupWriter
						.writeRisk(writer, risk, data, E_RISK);
			}
			writer.endElement();
		}

		writeLinks(writer, article.getLinks(SecurityLink.LinkType.xforce), E_XFORCE, E_LINK);
		writeLinks(writer, article.getLinks(SecurityLink.LinkType.owasp), E_OWASP, E_REF);
		
		writer.endElement();
		writer.flush();
	}

	/**
	 * Writes a single advisory element.
	 * 
	 * @param writer
	 *            the {@link StAXWriter} to write to.
	 * @param name
	 *            the element name.
	 * @param article
	 *            the {@link Article} to write.
	 * @param data
	 *            the {@link ArticleData} to write.
	 * @throws XMLStreamException
	 */
	public static void write(StAXWriter writer, String name, Article article,
			ArticleData data) throws XMLStreamException {
		// The public entry always writes full content, never the trial variant with an empty
		// description and mitigation.
		write(writer, name, article, data, false);
	}

	/* package */static void write(StAXWriter writer, Advisories advisories,
			ReportConfig config) throws XMLStreamException {

		boolean isTrial = config.isTrial();
		writer.beginElement(E_ADVISORY_GROUP);
		// Iteration follows the TreeMap inside Advisories, so items come out ordered by their
		// Article keys.
		for (final Map.Entry<Article, ArticleData> entry : advisories) {
			write(writer, E_ITEM, entry.getKey(), entry.getValue(), isTrial);
		}
		writer.endElement();
	}

}
