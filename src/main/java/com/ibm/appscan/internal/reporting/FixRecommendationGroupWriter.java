package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.internal.reporting.util.DisplayUtil;
import com.ibm.appscan.internal.reporting.util.ReportUtil;
import com.ibm.appscan.kb.Article;
import com.ibm.appscan.reporting.ReportConfig;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.ISite;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityType;

import java.io.File;
import java.util.Arrays;

import javax.xml.stream.XMLStreamException;

/**
 * Generator of fix-recommendation-group subtree.
 */
public class FixRecommendationGroupWriter {

	// elements
	private static final String E_RECOMMENDATIONS = "fix-recommendation-group";
	private static final String E_ITEM = "item";
	private static final String E_NAME = "name";
	private static final String E_REMEDIATION = "remediation";
	private static final String E_PRIORITY = "priority";
	private static final String E_GENERAL = "general";
	private static final String E_TEXT = "text";
	private static final String E_TYPES = "types";
	private static final String E_ALTERNATES = "alternates";

	// attributes
	private static final String A_MAX = "maxIssuesPerFixRecommendation";
	private static final String A_ID = "id";
	private static final String A_PRIORITY_ID = "priority-id";
	private static final String A_INFO = "info";
	private static final String A_LOW = "low";
	private static final String A_MEDIUM = "medium";
	private static final String A_HIGH = "high";
	private static final String A_TOTAL = "total";
	private static final String A_NAME = "name";
	private static final String A_TYPE = "type";
	private static final String A_ADVISORY = "advisory";

	/*
	 * Grabs fix naming and location info and provides it to the remediation
	 * node.
	 */
	private static String computeFixLabels(String[] labels, ISite site,
			int labelCount) {
		/*
		 * A Fix Recommendation signature is either the method alone or the
		 * method followed by a path and a line, separated by any of {=}. The
		 * label becomes "count,method()"; the text is the file name (without
		 * .class) with :line when the line is not 0, or empty when there is no
		 * path. The returned type is "use", "impl", or "opensource" for Web
		 * Services.
		 */

		/*
		 * Split the signature into its method, path and line parts.
		 */
		String[] subfields = labels[0].split("[{=}]", 4);
		// Example: "run(int){/src/Foo.class=42}" splits into run(int), /src/Foo.class, 42 and an
		// empty trailing part. The positive limit keeps that empty part, giving length 4. A
		// signature with no separator gives length 1.
		String modname = subfields[0];
		labels[0] = DisplayUtil.shortenSignature(site, modname, 7);
		/*
		 * Arguments are dropped from the label, except for Web Services.
		 */
		Language.LANGUAGE l =  site.getLanguage();
		if (l != Language.LANGUAGE.WS) {
			// Everything from the first '(' on becomes "()", e.g. "run(int)" turns into "run()".
			labels[0] = labels[0].substring(0,labels[0].indexOf('(')+1) + ')';
		}
		// labelCount prefixes the label, e.g. 3 gives "3,run()".
		labels[0] = labelCount + "," + labels[0];
		String type;
		if (subfields.length == 1) {
			labels[1] = "";
			type = "impl";
		} else {
			// Only the file name is kept, and a trailing ".class" (6 characters) is cut, so
			// "/src/Foo.class" becomes "Foo".
			labels[1] = (new File(subfields[1])).getName();
			if (labels[1].endsWith(".class")) {
				int barPos = labels[1].length() - 6;
				labels[1] = labels[1].substring(0, barPos);
			}
			// The line is appended only for the four-part form and only when it is not "0", e.g.
			// "Foo:42".
			if (subfields.length == 4 && !"0".equals(subfields[2])) {
				labels[1] += ":" + subfields[2];
			}
			type = "use" ;
		}
		// Web Services override the type whether or not a path was present.
		if(l == Language.LANGUAGE.WS)
			type = "opensource";
		return type;
	}

	/**
	 * Write fix-recommendation-group subtree.
	 * 
	 * @param writer
	 *            the {@link StAXWriter} to write to.
	 * @param advisories
	 *            the {@link Advisories} used to look up the advisory of each
	 *            vulnerability type.
	 * @param config
	 *            the {@link ReportConfig} supplying the result and whether
	 *            informational issues are included.
	 * @throws XMLStreamException
	 */
	static void write(StAXWriter writer, Advisories advisories,
			ReportConfig config) throws XMLStreamException {

		int labelCount = 1;
		writer.beginElement(E_RECOMMENDATIONS);
		// Arrays.sort uses natural ordering, so divergent nodes must be Comparable. Items are
		// written in that order.
		Object[] dnodes = config.getResult().getDivergentNodes().toArray();
		Arrays.sort(dnodes);

		// The maximum covers all nodes, including those with a zero count. It is written even for
		// trial reports, which get no items.
		int maxLabel = 0;
		for (Object obj : dnodes) {
			IDivergentNode node = (IDivergentNode) obj;
			maxLabel = Math.max(maxLabel, node.getCount(config.includeInfoIssues()));
		}

		writer.setAttribute(A_MAX, String.valueOf(maxLabel));
		if (!config.isTrial()) {
			for (Object obj : dnodes) {
				IDivergentNode node = (IDivergentNode) obj;
				int count = node.getCount(config.includeInfoIssues());
				// Nodes with no issues at the current info setting are skipped and use no label
				// number.
				if(count == 0) continue;
				
				String signature = node.getSignature();
				// Signatures starting with "Unique_" get priority "0", no computed labels and no
				// remediation type. The raw signature serves as both name and text.
				boolean isSlashless = signature.startsWith("Unique_");
				writer.beginElement(E_ITEM);
				writer.setAttribute(A_ID, RefHelper.getFixRefID(node));
				String priorityId = isSlashless ? "0" : node.getHighestSeverity().getID();
				writer.setAttribute(A_PRIORITY_ID, priorityId);
				// The info count is 0 when informational issues are excluded, while total already
				// reflects that setting.
				writer.setAttribute(A_INFO, String.valueOf(
						config.includeInfoIssues() ? node.getInfoCount() : 0));
				writer.setAttribute(A_LOW, String.valueOf(node.getLowCount()));
				writer.setAttribute(A_MEDIUM, String.valueOf(node.getMediumCount()));
				writer.setAttribute(A_HIGH, String.valueOf(node.getHighCount()));
				writer.setAttribute(A_TOTAL, String.valueOf(count));

				String[] labels = new String[] { signature, signature };
				String type = null;
				if (!isSlashless) {
					// Labels come from the first finding, so each written node needs at least one
					// finding. labelCount advances only here, so numbers run 1, 2, 3 across
					// non-Unique_ nodes.
					type = computeFixLabels(labels,
							node.getVulnerabilityFindings().iterator().next(),
							labelCount++);
				}

				writer.beginElement(E_REMEDIATION);
				writer.setAttribute(A_NAME, labels[0]);
				if (type != null)
					writer.setAttribute(A_TYPE, type);
				writer.endElement(labels[1]);

				writer.beginElement(E_PRIORITY);
				writer.endElement(node.getHighestSeverity().toString());

				IVulnerabilityFinding finding = node
						.getVulnerabilityFindings().iterator().next();
				writer.beginElement(E_GENERAL);
				writer.beginElement(E_TEXT);
				writer.endElement(DisplayUtil.shortenSignature(finding,
						signature));
				writer.endElement();

				writer.beginElement(E_TYPES);
				for (IVulnerabilityType vtype : node.getVulnerabilityTypes()) {
					String name = vtype.getName();
					// With informational issues excluded, the info type itself and types with only
					// info findings are left out.
					if (!config.includeInfoIssues() &&
							("Vulnerability.Info".equals(name) || ReportUtil.hasOnlyInfoFindings(vtype)))
						continue;
					writer.beginElement(E_ITEM);
					// Type item ids are the fix id with the type name appended.
					writer.setAttribute(A_ID, RefHelper.getFixRefID(node) + name);
					writer.setAttribute(A_PRIORITY_ID, String.valueOf(node.getHighestSeverity(
							name).getID()));
					writer.setAttribute(A_TOTAL, String.valueOf(node
							.getCount(name)));

					// Types without a mapped advisory fall back to their raw name and carry no
					// advisory attribute.
					Article article = advisories.getArticle(name);
					if (article != null) {
						writer.setAttribute(A_ADVISORY, RefHelper
								.getAdvisoryRefID(article));
						writer.beginElement(E_NAME);
						writer.endElement(article.getName());
					} else {
						writer.beginElement(E_NAME);
						writer.endElement(name);
					}
					writer.endElement();
				}
				writer.endElement(); // types
				// The alternates element is written only when at least one alternate exists.
				if (!node.getAlternateSignatures().isEmpty()) {
					writer.beginElement(E_ALTERNATES);
					for (String alt : node.getAlternateSignatures()) {
						writer.beginElement(E_ITEM);
						writer.endElement(DisplayUtil.shortenSignature(
								finding, alt));
					}
					writer.endElement();
				}

				writer.endElement(); // Item
				writer.flush();
			}
		}

		writer.endElement();
	}
}
