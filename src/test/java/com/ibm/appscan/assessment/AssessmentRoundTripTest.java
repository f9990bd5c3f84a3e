/*
 * Saves assessments to disk and loads them back, checking that the loaded copy compares equal to
 * what was written. A helper builds an SQL injection finding whose trace runs from a source site
 * to a sink site, with a non-ASCII character in the source context. roundTrip writes two such
 * findings, one with a note, in either the result XML format or the .ozasmt format, chosen by file
 * extension. Separate tests cover a trace with an empty last order entry, two findings sharing a
 * modified vulnerability name, and reading a file whose text is raw UTF-8.
 */
package com.ibm.appscan.assessment;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.assessment.diff.model.AssessmentDiff;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes an assessment as .ozasmt and as result XML and reads both back.
 */
public class AssessmentRoundTripTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static Finding finding(String source, String note) {
		// The context holds é so that the round trip shows non-ASCII text survives writing and
		// reading.
		Site src = new Site("/src/" + source + ".java", 10, 1, source + ".run():void", source, "String s = read(\"caf\u00e9\");", "0", "Input.read(java.lang.String):java.lang.String", "java", null, null, "0");
		Site sink = new Site("/src/Dao.java", 30, 1, "Dao.find(java.lang.String):void", "Dao", "stmt.executeQuery(sql);", "0", "java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet", "java", null, null, "0");
		Trace trace = new Trace();
		// Each taint is added with a separator: a comma for the source and a period for the sink.
		trace.addTaintItem(new Taint(src, 0, "s", "None", "Source"), ",");
		trace.addTaintItem(new Taint(sink, 1, "sql", "None", "Sink"), ".");
		// The finding's site is a new Site built from the sink.
		return FindingProvider.getFinding(trace, "/src/Dao.java", new Site(sink), note, "0", "0", "High", "High", "Vulnerability.SQLInjection", "", "false", "Shop");
	}

	private void roundTrip(String name) throws Exception {
		Assessment written = new Assessment();
		written.getDetailsNode().setApplication("Shop");
		written.getDetailsNode().setProject("Shop");
		written.getDetailsNode().setVersion("1.0");
		written.addFinding(finding("OrderServlet", "checked by Ann"));
		written.addFinding(finding("CartServlet", null));
		File file = new File(m_temp.getRoot(), name);
		// The extension picks the writer: .xml files are written by save, and all others by
		// save90.
		if (name.endsWith(".xml"))
			written.save(file);
		else
			written.save90(file);

		Assessment read = new Assessment(file);
		assertEquals(2, read.getFindingList().size());
		// The diff is compared in both directions, so a finding present on only one side fails the
		// test whichever side it is on.
		assertEquals(0, new AssessmentDiff(written, read).compare());
		assertEquals(0, new AssessmentDiff(read, written).compare());
		assertEquals("1.0", read.getDetailsNode().getVersion());
		int notes = 0;
		for (Finding f : read.getFindingList()) {
			assertEquals("String s = read(\"caf\u00e9\");", f.getTrace().getSource().getSite().getContext());
			if ("checked by Ann".equals(f.getNote()))
				notes++;
		}
		// Only the OrderServlet finding was written with a note, so exactly one loaded finding
		// should carry it. The CartServlet finding was written with null.
		assertEquals(1, notes);
	}

	/** A trace whose last order entry is empty is written without a trailing separator. */
	@Test
	public void traceWithoutLastSeparator() throws Exception {
		Assessment written = new Assessment();
		Finding f = finding("OrderServlet", null);
		// Order index 1 belongs to the sink taint, which was added with a period. Blanking it
		// makes the trace end with no separator.
		f.getTrace().getOrder()[1] = "";
		written.addFinding(f);
		File file = new File(m_temp.getRoot(), "trace.xml");
		written.save(file);

		Assessment read = new Assessment(file);
		// Both taints must still be read back although the last separator is absent.
		assertEquals(2, read.getFindingList().iterator().next().getTrace().getTaintList().size());
		assertEquals(0, new AssessmentDiff(written, read).compare());
	}

	/** Two findings sharing a modified vulnerability name keep their own pooled strings. */
	@Test
	public void sharedModifiedVuln() throws Exception {
		Assessment written = new Assessment();
		written.getDetailsNode().setApplication("Shop");
		written.getDetailsNode().setVersion("1.0");
		for (String source : new String[] { "OrderServlet", "CartServlet" }) {
			Finding f = finding(source, null);
			// Both findings get the same modified name. If the written file shares that string,
			// each finding must still get its own value when read.
			f.getData().setModifiedVuln("Vulnerability.CrossSiteScripting");
			written.addFinding(f);
		}
		File file = new File(m_temp.getRoot(), "modified.xml");
		written.save(file);

		Assessment read = new Assessment(file);
		for (Finding f : read.getFindingList()) {
			assertEquals("Vulnerability.CrossSiteScripting", f.getData().getModifiedVuln());
		}
	}

	/** An assessment file holding UTF-8 text, as the XML declaration says. */
	@Test
	public void utf8Text() throws Exception {
		Assessment written = new Assessment();
		written.getDetailsNode().setApplication("Shop");
		written.getDetailsNode().setVersion("1.0");
		written.addFinding(finding("OrderServlet", null));
		File file = new File(m_temp.getRoot(), "utf8.xml");
		written.save(file);
		// The file can be read as ASCII because save writes é as the character reference &#233;.
		// Replacing that reference with the literal character and writing UTF-8 gives a file whose
		// text is real UTF-8.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
		Files.write(file.toPath(), text.replace("&#233;", "\u00e9").getBytes(StandardCharsets.UTF_8));

		Assessment read = new Assessment(file);
		// The reader must decode the bytes as UTF-8, as the XML declaration states, to get é back.
		assertEquals("String s = read(\"caf\u00e9\");", read.getFindingList().iterator().next().getTrace().getSource().getSite().getContext());
	}

	@Test
	public void ozasmt() throws Exception {
		roundTrip("shop.ozasmt");
	}

	@Test
	public void resultXml() throws Exception {
		roundTrip("shop.xml");
	}
}
