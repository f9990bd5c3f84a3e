// Stands in for the cloud analysis service's REST API: renders the results and reports it hands out
// (HTML, XML, CSV, JSON, PDF) from the fields of the scan or application they are about.
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Report rendering for {@link CloudServiceStub}. */
final class Reports {

	private static final int LINES_PER_PAGE = 50;

	private Reports() {
	}

	/**
	 * Collects what a report shows: its title, the target's fields (nested ones as {@code A.B}) and,
	 * for an application, one line per scan.
	 */
	static Map<String, String> facts(String title, ObjectNode target, List<ObjectNode> scans) {
		Map<String, String> facts = new LinkedHashMap<>();
		facts.put("Title", title); //$NON-NLS-1$
		facts.put("Generated", Instant.now().toString()); //$NON-NLS-1$
		flatten("", target, facts); //$NON-NLS-1$
		if (scans != null) {
			facts.put("Scans", String.valueOf(scans.size())); //$NON-NLS-1$
			for (int i = 0; i < scans.size(); i++) {
				ObjectNode scan = scans.get(i);
				facts.put("Scan " + (i + 1), scan.get("Name").asText() + " [" + scan.get("Id").asText() + "] " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						+ scan.path("LatestExecution").path("Status").asText() + ", " + scan.get("FileName").asText() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " (" + scan.get("FileSize").asLong() + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return facts;
	}

	private static void flatten(String prefix, JsonNode node, Map<String, String> facts) {
		node.fields().forEachRemaining(e -> {
			if (e.getValue().isObject())
				flatten(prefix + e.getKey() + ".", e.getValue(), facts); //$NON-NLS-1$
			else
				facts.put(prefix + e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString());
		});
	}

	/** @return a file name made of the letters, digits, '-', '_' and '.' of the text */
	static String fileName(String text) {
		String name = text.replaceAll("[^A-Za-z0-9._-]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		return name.isEmpty() ? "report" : name; //$NON-NLS-1$
	}

	static String contentType(String format) {
		switch (format) {
		case "html": return "text/html; charset=utf-8"; //$NON-NLS-1$ //$NON-NLS-2$
		case "xml": return "application/xml; charset=utf-8"; //$NON-NLS-1$ //$NON-NLS-2$
		case "csv": return "text/csv; charset=utf-8"; //$NON-NLS-1$ //$NON-NLS-2$
		case "json": return "application/json; charset=utf-8"; //$NON-NLS-1$ //$NON-NLS-2$
		default: return "application/pdf"; //$NON-NLS-1$
		}
	}

	/** Renders the facts as html, xml, csv, json or pdf. */
	static byte[] render(String format, Map<String, String> facts) throws IOException {
		StringBuilder out = new StringBuilder();
		switch (format) {
		case "html": //$NON-NLS-1$
			out.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(facts.get("Title"))) //$NON-NLS-1$ //$NON-NLS-2$
					.append("</title></head>\n<body><h1>").append(escape(facts.get("Title"))).append("</h1>\n<table>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			facts.forEach((k, v) -> out.append("<tr><th>").append(escape(k)).append("</th><td>").append(escape(v)).append("</td></tr>\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			out.append("</table></body></html>\n"); //$NON-NLS-1$
			break;
		case "xml": //$NON-NLS-1$
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report title=\"").append(escape(facts.get("Title"))).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			facts.forEach((k, v) -> out.append("  <Field name=\"").append(escape(k)).append("\">").append(escape(v)).append("</Field>\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			out.append("</Report>\n"); //$NON-NLS-1$
			break;
		case "csv": //$NON-NLS-1$
			out.append("Field,Value\r\n"); //$NON-NLS-1$
			facts.forEach((k, v) -> out.append(quote(k)).append(',').append(quote(v)).append("\r\n")); //$NON-NLS-1$
			break;
		case "json": //$NON-NLS-1$
			return CloudServiceStub.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(facts);
		default:
			return pdf(facts);
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	private static String quote(String text) {
		return '"' + String.valueOf(text).replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A plain PDF 1.4 document in Helvetica, 50 lines a page. */
	private static byte[] pdf(Map<String, String> facts) {
		List<String> lines = new ArrayList<>();
		facts.forEach((k, v) -> {
			String line = (k + ": " + v).replaceAll("[^\\x20-\\x7e]", "?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (int i = 0; i < line.length(); i += 95)
				lines.add(line.substring(i, Math.min(line.length(), i + 95)));
		});
		int pages = (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>"); //$NON-NLS-1$
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++)
			kids.append(4 + 2 * p).append(" 0 R "); //$NON-NLS-1$
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"); //$NON-NLS-1$
		for (int p = 0; p < pages; p++) {
			StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td\n"); //$NON-NLS-1$
			for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE)))
				text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			text.append("ET"); //$NON-NLS-1$
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " //$NON-NLS-1$
					+ (5 + 2 * p) + " 0 R >>"); //$NON-NLS-1$
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(out, "%PDF-1.4\n"); //$NON-NLS-1$
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size())); //$NON-NLS-1$
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
