/*
 * Each test builds a fresh install with TestInstall and writes a java_rules.xml into its vdb/rules
 * folder. It then gets a RuleProvider from VdbProvider, which reads that file, and runs or
 * searches rules against methods from MethodProvider. The first test covers matching, refusal of a
 * duplicate sink, and a save and reload. The others cover the special-case attributes and what a
 * save writes after a failed read.
 */
package com.ibm.appscan.vdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.RuleProvider;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads a rules file, runs it over methods, saves the rules and runs the reloaded copy.
 */
public class RuleRunTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void matchingMethodGetsTheSink() throws Exception {
		File vdb = TestInstall.create(m_tmp.newFolder("install"));
		new File(vdb, "rules").mkdirs();
		// One SINKS rule whose package and signature conditions must both hold; its action gives a
		// High SQL sink on parameter 1.
		Files.writeString(new File(vdb, "rules/java_rules.xml").toPath(),
				"<Rules language=\"java\"><Rule name=\"sql\" type=\"SINKS\"><MethodRules>"
				+ "<package operator=\"Starts With\" value=\"com.acme\"/>"
				+ "<signature operator=\"Contains\" value=\"execute\"/></MethodRules>"
				+ "<ActionObject ao_type=\"OutputAnyNotValidated\" severity=\"High\""
				+ " vulnerability=\"Vulnerability.Injection.SQL\" parameter=\"1\"/></Rule></Rules>");
		RuleProvider rules = VdbProvider.getRuleProvider(LANGUAGE.JAVA);
		Method exec = MethodProvider.getMethod("com.acme.db.Db.execute(java.lang.String):void", LANGUAGE.JAVA);
		Method close = MethodProvider.getMethod("com.acme.db.Db.close():void", LANGUAGE.JAVA);
		Method other = MethodProvider.getMethod("org.other.Db.execute(java.lang.String):void", LANGUAGE.JAVA);

		// exec meets both conditions, close fails the signature condition and other fails the
		// package condition, so a match needs every condition.
		assertTrue(rules.runRules(exec));
		assertFalse(rules.runRules(close));
		assertFalse(rules.runRules(other));
		// A successful run leaves the action on the method as a sink.
		assertEquals(1, exec.getSinks().size());
		assertEquals("Vulnerability.Injection.SQL", exec.getSinks().get(0).getVulnerability());
		assertEquals(SEVERITY.High, exec.getSinks().get(0).getSeverity());
		// The same sink again is refused as a duplicate.
		assertFalse(rules.runRules(exec));

		// saveRules writes the rules back to java_rules.xml, and forceClear drops the cached
		// provider, so the next getRuleProvider reads the file again.
		rules.saveRules();
		VdbProvider.forceClear();
		Method again = MethodProvider.getMethod("com.acme.db.Db.execute(java.lang.String):void", LANGUAGE.JAVA);
		assertTrue(VdbProvider.getRuleProvider(LANGUAGE.JAVA).runRules(again));
		// A fresh method run against the reloaded rules gets sinks equal to the first run's.
		assertEquals(exec.getSinks(), again.getSinks());
	}

	@Test
	public void constructorPropertyMatchesTheSpecialCase() throws Exception {
		RuleProvider rules = specialCaseRules("is_constructor");
		Method make = MethodProvider.getMethod("com.acme.db.Db.make(java.lang.String):void", LANGUAGE.JAVA);
		// The constructor property alone makes the method match, even though it is named make.
		make.addProperty("Attribute.Modifier.Constructor");
		// searchRule tests a single rule, fetched by name, against one method.
		assertTrue(rules.searchRule(rules.getRule("case"), make));
	}

	@Test
	public void saveAfterAFailedLoadKeepsTheStoredRules() throws Exception {
		File vdb = TestInstall.create(m_tmp.newFolder("install"));
		File file = new File(vdb, "rules/java_rules.xml");
		file.getParentFile().mkdirs();
		// A rules file caught while it is being written, still empty, is not read.
		Files.writeString(file.toPath(), "");
		RuleProvider rules = VdbProvider.getRuleProvider(LANGUAGE.JAVA);
		try {
			// The first getRules is what reads the empty file; the exception it raises is
			// swallowed so the test can go on.
			rules.getRules();
		} catch (RuntimeException e) {
			// the reader reports the empty document
		}

		Files.writeString(file.toPath(), "<Rules language=\"java\"><Rule name=\"sql\" type=\"SINKS\"><MethodRules>"
				+ "<package operator=\"Starts With\" value=\"com.acme\"/></MethodRules></Rule></Rules>");
		// The save after the failed read must not overwrite the file with an empty set of rules;
		// the rule written just above has to survive a reload.
		rules.saveRules();
		VdbProvider.forceClear();
		assertTrue(VdbProvider.getRuleProvider(LANGUAGE.JAVA).getRules().containsKey("sql"));
	}

	@Test
	public void noTaintMarkupMatchesTheSpecialCase() throws Exception {
		RuleProvider rules = specialCaseRules("does_not_have_taint_prop");
		Method quote = MethodProvider.getMethod("com.acme.db.Db.quote(java.lang.String):java.lang.String", LANGUAGE.JAVA);
		// Marking the method as not susceptible to taint is what the does_not_have_taint_prop case
		// selects.
		quote.setNotSusceptibleToTaint();
		assertTrue(rules.searchRule(rules.getRule("case"), quote));
	}

	/** Rules read from a file holding one rule, "case", that selects methods by the given special case. */
	private RuleProvider specialCaseRules(String specialCase) throws Exception {
		// TemporaryFolder.newFolder fails if the folder exists, so this helper can run only once
		// per test.
		File vdb = TestInstall.create(m_tmp.newFolder("install"));
		new File(vdb, "rules").mkdirs();
		Files.writeString(new File(vdb, "rules/java_rules.xml").toPath(), "<Rules language=\"java\">"
				+ "<Rule name=\"case\" type=\"SINKS\"><special_cases " + specialCase + "=\"true\"/></Rule></Rules>");
		return VdbProvider.getRuleProvider(LANGUAGE.JAVA);
	}
}
