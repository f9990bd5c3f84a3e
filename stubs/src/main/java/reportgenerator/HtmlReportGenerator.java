/*
 * Stand-in for the external report generator that the report engine (020 PDFGenerator) runs on
 * the final XML: "<final xml> -pf <parameters file>". The real generator cannot be had; this one
 * reads the final XML (dictionary, scan information, fix groups, issue types, issues, advisories)
 * and writes an HTML report beside it, named after the XML with ".html" in place of ".xml".
 * Started by the script stubs/AsocReportGenerator/AsocReportGenerator.
 */
package reportgenerator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes an HTML report from the final XML of the report engine.
 */
public class HtmlReportGenerator {

	private Element m_root;
	private Map<String, String> m_dictionary = new HashMap<String, String>();
	private Map<String, String> m_fixNames = new HashMap<String, String>();
	private PrintWriter m_out;

	private HtmlReportGenerator(Document document) {
		m_root = document.getDocumentElement();
		for (Element item : children(child(m_root, "dictionary"), "item"))
			m_dictionary.put(item.getAttribute("id"), item.getTextContent());
	}

	/**
	 * @param args the final XML file, then "-pf" and the parameters file
	 * @throws Exception if the XML cannot be read or the report cannot be written
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AsocReportGenerator <final xml> [-pf <parameters file>]");
			System.exit(2);
		}
		File xml = new File(args[0]);
		String formats = "htmlOnly";
		for (int i = 1; i + 1 < args.length; i++) {
			if ("-pf".equals(args[i])) {
				Element params = parse(new File(args[i + 1])).getDocumentElement();
				Element format = child(params, "output-formats");
				if (format != null)
					formats = format.getTextContent();
			}
		}
		String name = xml.getName().endsWith(".xml") ? xml.getName().substring(0, xml.getName().length() - 4) : xml.getName();
		File html = new File(xml.getAbsoluteFile().getParentFile(), name + ".html");
		new HtmlReportGenerator(parse(xml)).write(html);
		System.out.println("Report (" + formats + ") written to " + html.getAbsolutePath());
	}

	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(file);
	}

	private static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return (Element) n;
		return null;
	}

	private static Iterable<Element> children(Element parent, String name) {
		java.util.List<Element> ret = new java.util.ArrayList<Element>();
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && ((Element) n).getTagName().equals(name))
					ret.add((Element) n);
		return ret;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String label(String id) {
		return esc(m_dictionary.getOrDefault(id, id));
	}

	private void write(File html) throws IOException {
		try (PrintWriter out = new PrintWriter(html, StandardCharsets.UTF_8)) {
			m_out = out;
			Element layout = child(m_root, "layout");
			String title = esc(text(layout, "title"));
			out.println("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>");
			out.println("<h1>" + title + "</h1>");
			Element info = child(m_root, "scan-information");
			out.println("<table>");
			row("Scan", text(info, "scan-name"));
			row("File", text(info, "scan-file-name"));
			row("Date", text(info, "scan-date-and-time"));
			row("Policy", text(info, "test-policy-name"));
			row("Engine version", text(info, "engine-version"));
			Element issues = child(m_root, "issue-group");
			row("Issues", issues == null ? "0" : issues.getAttribute("total"));
			out.println("</table>");
			out.println("<p>" + esc(text(child(layout, "item"), "description")) + "</p>");
			writeFixGroups();
			writeIssueTypes();
			writeIssues(issues);
			writeAdvisories();
			out.println("</body></html>");
		}
	}

	private void row(String name, String value) {
		m_out.println("<tr><th align=\"left\">" + esc(name) + "</th><td>" + esc(value) + "</td></tr>");
	}

	private void writeFixGroups() {
		m_out.println("<h2>" + label("fixRecommendations") + "</h2>");
		m_out.println("<table border=\"1\"><tr><th>Fix group</th><th>Where</th><th>Priority</th><th>Issues</th><th>Issue types</th></tr>");
		for (Element item : children(child(m_root, "fix-recommendation-group"), "item")) {
			Element remediation = child(item, "remediation");
			String name = remediation.getAttribute("name");
			String text = text(child(item, "general"), "text");
			m_fixNames.put(item.getAttribute("id"), name.isEmpty() ? text : name);
			StringBuilder types = new StringBuilder();
			for (Element type : children(child(item, "types"), "item"))
				types.append(types.length() > 0 ? ", " : "").append(text(type, "name")).append(" (").append(type.getAttribute("total")).append(')');
			m_out.println("<tr id=\"" + esc(item.getAttribute("id")) + "\"><td>" + esc(name) + "<br/><code>" + esc(text) + "</code></td><td>"
					+ esc(remediation.getTextContent().trim()) + "</td><td>" + esc(text(item, "priority")) + "</td><td>" + esc(item.getAttribute("total"))
					+ "</td><td>" + esc(types.toString()) + "</td></tr>");
		}
		m_out.println("</table>");
	}

	private void writeIssueTypes() {
		m_out.println("<h2>" + label("issueTypes") + "</h2><ul>");
		for (Element item : children(child(m_root, "issue-type-group"), "item"))
			m_out.println("<li>" + esc(text(item, "name")) + ": " + esc(item.getAttribute("count")) + " (high " + item.getAttribute("high") + ", medium "
					+ item.getAttribute("medium") + ", low " + item.getAttribute("low") + ")</li>");
		m_out.println("</ul>");
	}

	private void writeIssues(Element issues) {
		m_out.println("<h2>" + label("issues") + "</h2>");
		int n = 0;
		for (Element item : children(issues, "item")) {
			n++;
			m_out.println("<h3>" + n + ". " + esc(text(child(item, "issue-type"), "ref")) + " [" + esc(text(item, "severity")) + "]</h3><table>");
			Element info = child(child(child(item, "variant-group"), "item"), "issue-information");
			for (String name : new String[] { "method-signature", "method-signature2", "display-name", "publish-date", "description", "fix-resolution-text", "url-for-info" }) {
				Element e = child(info, name);
				if (e != null) {
					String where = e.getAttribute("filename").isEmpty() ? "" : "  (" + e.getAttribute("filename") + ")";
					m_out.println("<tr><th align=\"left\">" + label(e.getAttribute("label")) + "</th><td><code>" + esc(e.getTextContent().trim() + where) + "</code></td></tr>");
				}
			}
			Element fix = child(item, "fix");
			if (fix != null && !"true".equals(child(fix, "ref").getAttribute("hide"))) {
				String ref = text(fix, "ref");
				m_out.println("<tr><th align=\"left\">" + label("fixGroup") + "</th><td><a href=\"#" + esc(ref) + "\">" + esc(m_fixNames.getOrDefault(ref, ref)) + "</a></td></tr>");
			}
			m_out.println("</table>");
			Element trace = child(info, "call-trace");
			if (trace != null) {
				m_out.println("<p>" + label("callTrace") + "</p>");
				writeCalls(trace);
			}
		}
	}

	private void writeCalls(Element parent) {
		m_out.println("<ul>");
		for (Element call : children(parent, "call-invocation")) {
			String mark = !call.getAttribute("fix").isEmpty() ? " <b>[fix here]</b>" : "true".equals(call.getAttribute("alternate")) ? " <i>[alternate fix]</i>" : "";
			m_out.println("<li><code>" + esc(call.getAttribute("signature")) + "</code> " + esc(call.getAttribute("type")) + " " + esc(call.getAttribute("filename")) + mark);
			Element context = child(call, "context");
			if (context != null)
				m_out.println("<br/><code>" + esc(context.getTextContent().trim()) + "</code>");
			writeCalls(call);
			m_out.println("</li>");
		}
		m_out.println("</ul>");
	}

	private void writeAdvisories() {
		m_out.println("<h2>" + label("advisories") + "</h2>");
		for (Element item : children(child(m_root, "advisory-group"), "item")) {
			m_out.println("<h3>" + esc(text(item, "name")) + "</h3><p>" + esc(text(item, "testDescriptionMixed")) + "</p>");
			String fix = text(item, "testTechnicalDescriptionMixed");
			if (!fix.isEmpty())
				m_out.println("<p>" + esc(fix) + "</p>");
			for (Element risk : children(child(item, "securityRisks"), "securityRisk"))
				m_out.println("<p>Risk: " + esc(risk.getTextContent().trim()) + "</p>");
		}
	}
}
