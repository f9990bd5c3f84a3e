/*
 * Builds small assessments whose findings each run from a request-parameter source to a sink. It
 * hands them to the genetic or greedy combiner, or straight to a sink divergence, and checks by
 * counting that each finding lands in a group. The helpers site and finding build the fixtures.
 * groupedFindings sums findings over the solution's divergent nodes, so a finding held by two
 * nodes would push the total past the input size.
 */
package com.ibm.appscan.ml.combiner;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.ml.combiner.divergence.DivergentNode;
import com.ibm.appscan.ml.combiner.divergence.SinkDivergence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Fix groups of source-to-sink findings, whose data flow has one step: the sink.
 */
public class CombinerTest {

	/**
	 * Every argument but file, line, caller and signature is fixed, so fixtures differ only in
	 * those four.
	 */
	private static Site site(String file, int line, String caller, String sig) {
		return new Site(file, line, 1, caller, "C", "x(y);", "0", sig, "java", null, null, "0");
	}

	private static Finding finding(String servlet, String vuln, Site sink) {
		Site src = site("/src/" + servlet + ".java", 5, servlet + ".doGet():void", "Req.getParameter(java.lang.String):java.lang.String");
		Trace trace = new Trace();
		trace.addTaintItem(new Taint(src, 0, "id", "None", "Source"), ",");
		trace.addTaintItem(new Taint(sink, 1, "sql", "None", "Sink"), ".");
		return FindingProvider.getFinding(trace, sink.getFile(), new Site(sink), null, "0", "0", "High", "High", vuln, "", "false", "Shop");
	}

	/**
	 * getSolution may throw CombinerException, which is passed on to the test.
	 */
	private static int groupedFindings(Combiner combiner) throws CombinerException {
		int count = 0;
		for (DivergentNode node : combiner.getSolution().getDivergences().values())
			count += node.getFindings().size();
		return count;
	}

	/** Two findings through one shared sink: one node, fewer bits than the search mutates. */
	@Test(timeout = 60000)
	public void geneticEndsOnOneSharedNode() throws Exception {
		// Both findings reuse this one sink site, and the test expects them to merge into a single
		// node holding two findings.
		Site query = site("/src/Dao.java", 30, "Dao.find(java.lang.String):void", "java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet");
		Assessment assessment = new Assessment();
		assessment.addFinding(finding("Order", "Vulnerability.SQLInjection", query));
		assessment.addFinding(finding("Cart", "Vulnerability.SQLInjection", query));

		GeneticCombiner combiner = new GeneticCombiner(assessment);
		assertEquals(1, combiner.getSolution().getDivergences().size());
		assertEquals(2, groupedFindings(combiner));
	}

	@Test
	public void oneStepFlowsAreGrouped() throws Exception {
		Assessment assessment = new Assessment();
		assessment.addFinding(finding("A", "Vulnerability.SQLInjection", site("/src/A.java", 10, "A.doGet():void", "java.sql.Statement.execute(java.lang.String):boolean")));
		assessment.addFinding(finding("B", "Vulnerability.CrossSiteScripting", site("/src/B.java", 11, "B.doGet():void", "java.io.PrintWriter.println(java.lang.String):void")));
		assessment.addFinding(finding("C", "Vulnerability.CommandInjection", site("/src/C.java", 12, "C.doGet():void", "java.lang.Runtime.exec(java.lang.String):java.lang.Process")));

		// Three distinct sinks and vulnerability types, and the count must still reach three,
		// whatever the number of nodes.
		assertEquals(3, groupedFindings(new GreedyCombiner(assessment)));
	}

	/** A finding without a trace, alone in its group, moves to its type's Unique group. */
	@Test
	public void lonelyFindingWithoutTraceIsKept() {
		Site sink = site("/src/D.java", 13, "D.doGet():void", "java.lang.ProcessBuilder.start():java.lang.Process");
		List<Finding> findings = new ArrayList<Finding>();
		// The finding gets a null trace and the sink site itself, which exercises the traceless
		// path.
		findings.add(FindingProvider.getFinding(null, sink.getFile(), sink, null, "0", "0", "High", "High", "Vulnerability.CommandInjection", "", "false", "Shop"));
		int count = 0;
		// No combiner here: the divergence is built over this one-finding list and an empty map.
		for (DivergentNode node : new SinkDivergence(findings, new HashMap<String, Integer>()).getDivergences().values())
			count += node.getFindings().size();
		assertEquals(1, count);
	}
}
