/*
 * Builds three findings by hand, each a trace of source, propagation step and sink, adds them to
 * an Assessment and wraps it in AnalysisResult to read its divergent nodes. The two SQL injection
 * findings, from Order and Cart, share the Dao.find step and the executeQuery sink, while the
 * cross-site scripting finding has sites of its own. Nodes whose signature starts with Unique_ are
 * skipped, so only a node shared by several findings is counted.
 */
package com.ibm.appscan.internal.result.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.Trace;
import com.ibm.appscan.result.model.IDivergentNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Two findings that pass through the same method and sink form one fix group.
 */
public class FixGroupTest {

	private static Site site(String file, int line, String caller, String sig) {
		// Only file, line, caller and signature vary between sites; the column, code text and
		// other fields are fixed.
		return new Site(file, line, 1, caller, "C", "x(y);", "0", sig, "java", null, null, "0");
	}

	private static Finding finding(String servlet, String vuln, Site mid, Site sink) {
		// Each source lies in the servlet's own file and doGet, so two findings differ at their
		// source and can only meet at mid and sink.
		Site src = site("/src/" + servlet + ".java", 10, servlet + ".doGet():void", "Req.getParameter(java.lang.String):java.lang.String");
		Trace trace = new Trace();
		trace.addTaintItem(new Taint(src, 0, "id", "None", "Source"), ",");
		trace.addTaintItem(new Taint(mid, 1, "id", "None", "TaintProp"), ",");
		trace.addTaintItem(new Taint(sink, 1, "sql", "None", "Sink"), ".");
		// The finding's file and site are taken from the sink, with a new Site built from it
		// rather than the one object already in the trace.
		return FindingProvider.getFinding(trace, sink.getFile(), new Site(sink), null, "0", "0", "High", "High", vuln, "", "false", "Shop");
	}

	@Test
	public void sharedNode() {
		Site find = site("/src/Dao.java", 20, "Dao.find(java.lang.String):void", "Dao.find(java.lang.String):void");
		Site query = site("/src/Dao.java", 30, "Dao.find(java.lang.String):void", "java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet");
		Site echo = site("/src/Search.java", 14, "Search.doGet():void", "Search.doGet():void");
		Site print = site("/src/Search.java", 16, "Search.doGet():void", "java.io.PrintWriter.println(java.lang.String):void");
		Assessment assessment = new Assessment();
		assessment.addFinding(finding("Order", "Vulnerability.SQLInjection", find, query));
		assessment.addFinding(finding("Cart", "Vulnerability.SQLInjection", find, query));
		assessment.addFinding(finding("Search", "Vulnerability.CrossSiteScripting", echo, print));

		AnalysisResult result = new AnalysisResult(null, null, assessment);
		List<IDivergentNode> groups = new ArrayList<IDivergentNode>();
		for (IDivergentNode node : result.getDivergentNodes())
			if (!node.getSignature().startsWith("Unique_"))
				groups.add(node);
		// One shared node remains, the Dao path, holding the Order and Cart findings: a count of
		// 2, both under SQL injection.
		assertEquals(1, groups.size());
		assertEquals(2, groups.get(0).getCount(false));
		assertEquals(2, groups.get(0).getVulnerabilityFindings("Vulnerability.SQLInjection").size());
		// All three findings are still reported, whether grouped or not.
		assertEquals(3, result.getVulnerabilityFindings().size());
		// getLanguages must report Java even though every Site passes the lowercase string java.
		assertTrue(result.getLanguages().contains("Java"));
	}
}
