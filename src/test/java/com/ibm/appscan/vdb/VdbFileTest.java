/*
 * Round-trip tests for .vdb files. Each test builds a Vdb from MethodProvider methods carrying
 * sinks, sources, taints or bare action objects. It saves the Vdb with saveVdb(v, file) into a
 * folder that does not yet exist, reads it back with getVdb(file) and compares. The checks cover
 * ids, vulnerability, severity, parameters, the return flag and taints, the merging of overlapping
 * sinks, and that two actions differing only by a parameter both survive.
 */
package com.ibm.appscan.vdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.method.markup.ao.Sink;
import com.ibm.appscan.vdb.method.markup.ao.Source;
import com.ibm.appscan.vdb.misc.VDBEnums.AO_TYPE;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes a Vdb to a .vdb file and reads it back.
 */
public class VdbFileTest {
	private static final String SINK = "com.acme.web.Db.query(java.lang.String):void";
	private static final String SOURCE = "com.acme.web.Req.getParam(java.lang.String):java.lang.String";
	private static final String TAINT = "com.acme.web.Db.concat(java.lang.String;java.lang.String):java.lang.String";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void markupAndIdsSurviveTheRoundTrip() throws Exception {
		// Each test needs a fresh install root and cleared providers before MethodProvider is
		// used.
		TestInstall.create(m_tmp.newFolder("install"));
		Vdb v = new Vdb(LANGUAGE.JAVA);
		Method sink = MethodProvider.getMethod(SINK, LANGUAGE.JAVA);
		ActionObject ao = new Sink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		// The ids are set by hand so that the reloaded actions can be checked against them.
		ao.setId("8");
		sink.addActionObject(ao);
		Method source = MethodProvider.getMethod(SOURCE, LANGUAGE.JAVA);
		// The true argument is what comes back as isReturn after the reload.
		ao = new Source("none", true);
		ao.setId("7");
		source.addActionObject(ao);
		Method taint = MethodProvider.getMethod(TAINT, LANGUAGE.JAVA);
		// Adds a taint from parameter 1 to "ret", which also has to keep the method marked up
		// after the reload.
		taint.addTaint("1", "ret", true);
		v.addMethod(sink);
		v.addMethod(source);
		v.addMethod(taint);

		// The out folder is not created by the test, so saveVdb has to create it.
		File f = new File(m_tmp.getRoot(), "out/web.vdb");
		VdbProvider.saveVdb(v, f);
		Vdb r = VdbProvider.getVdb(f);

		assertEquals(LANGUAGE.JAVA, r.getLang());
		assertEquals(3, r.getMethods().size());
		ActionObject s = r.getMethod(SINK).getSinks().get(0);
		assertEquals("8", s.getId());
		assertEquals("Vulnerability.Injection.SQL", s.getVulnerability());
		assertEquals(SEVERITY.High, s.getSeverity());
		assertEquals("1", s.getParameter().toString());
		ActionObject src = r.getMethod(SOURCE).getSources().get(0);
		assertEquals("7", src.getId());
		assertTrue(src.isReturn());
		assertEquals(taint.getTaints(), r.getMethod(TAINT).getTaints());
		assertTrue(r.getMethod(TAINT).isMarkedUp());
	}

	@Test
	public void mergedSinkKeepsEveryArgument() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		String sig = "com.acme.web.Db.exec(java.lang.String;java.lang.String;java.lang.String):void";
		Method m = MethodProvider.getMethod(sig, LANGUAGE.JAVA);
		// The two sinks share vulnerability and severity, so they merge into one; parameter 2
		// already lies in the range 1-3, so the merged parameter list reads 1,2,3.
		m.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1-3");
		m.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "2");
		Vdb v = new Vdb(LANGUAGE.JAVA);
		v.addMethod(m);

		File f = new File(m_tmp.getRoot(), "out/db.vdb");
		VdbProvider.saveVdb(v, f);
		assertEquals("1,2,3", VdbProvider.getVdb(f).getMethod(sig).getSinks().get(0).getParameter().toString());
	}

	@Test
	public void actionObjectWithoutParameterIsNoDuplicate() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		Method m = MethodProvider.getMethod(SINK, LANGUAGE.JAVA);
		// The two actions match in vulnerability, type and severity, and differ only because one
		// has parameter 1 and the other none.
		ActionObject withParam = new ActionObject("Vulnerability.Info", AO_TYPE.AnyHigh, SEVERITY.High);
		withParam.setParam("1");
		m.addActionObject(withParam);
		m.addActionObject(new ActionObject("Vulnerability.Info", AO_TYPE.AnyHigh, SEVERITY.High));
		Vdb v = new Vdb(LANGUAGE.JAVA);
		v.addMethod(m);

		File f = new File(m_tmp.getRoot(), "out/info.vdb");
		VdbProvider.saveVdb(v, f);
		// Both actions survive the round trip, so a missing parameter does not count as equal to
		// parameter 1.
		assertEquals(2, VdbProvider.getVdb(f).getMethod(SINK).getAllActionObjects().size());
	}
}
