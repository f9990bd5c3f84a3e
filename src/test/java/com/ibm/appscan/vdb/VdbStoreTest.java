/*
 * Saves markup with saveVdb(v), which takes no file and stores into the install itself. It then
 * reads that markup back through the index queries for packages, classes, methods and PHP
 * non-class functions, and through per-package lookups. The audit tests put a Vdb straight into
 * the FACTORY cache and check what the audit cache's before and after providers return at the
 * current time.
 */
package com.ibm.appscan.vdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.cache.CacheProvider;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves markup into the FACTORY bucket and queries it back by package, class and method.
 */
public class VdbStoreTest {
	private static final String SINK = "com.acme.web.Db.query(java.lang.String):void";
	private static final String NCF = "mysql_query(string):resource";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void savedMarkupIsListedAndFound() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		// An empty bucket first, so the index exists before the save and must be refreshed.
		assertTrue(VdbProvider.getPackages(LANGUAGE.JAVA).isEmpty());

		Vdb v = new Vdb(LANGUAGE.JAVA);
		Method m = MethodProvider.getMethod(SINK, LANGUAGE.JAVA);
		m.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		v.addMethod(m);
		// close carries no markup, so it counts in the package Vdb but not in the method index.
		v.addMethod(MethodProvider.getMethod("com.acme.web.Db.close():void", LANGUAGE.JAVA));
		VdbProvider.saveVdb(v);
		Vdb p = new Vdb(LANGUAGE.PHP);
		Method f = MethodProvider.getMethod(NCF, LANGUAGE.PHP);
		f.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		p.addMethod(f);
		// The PHP function has no class, so it appears only in the non-class function list.
		VdbProvider.saveVdb(p);

		assertEquals("[com.acme.web]", VdbProvider.getPackages(LANGUAGE.JAVA).toString());
		// Classes are listed by simple name, without the package.
		assertEquals("[Db]", VdbProvider.getClasses(LANGUAGE.JAVA).toString());
		// Only marked-up methods are indexed.
		assertEquals("[" + SINK + "]", VdbProvider.getMethods(LANGUAGE.JAVA).toString());
		assertEquals("[" + NCF + "]", VdbProvider.getNonClassFunctions(LANGUAGE.PHP).toString());
		// The package Vdb holds every saved method of the package, both marked and unmarked.
		assertEquals(2, VdbProvider.getPackageVdb(LANGUAGE.JAVA, "com.acme.web").getMethods().size());
		// getMethod returns a Vdb for the package that holds the signature, and null when the
		// package is unknown.
		assertEquals(1, VdbProvider.getMethod("com.acme.web", SINK, LANGUAGE.JAVA).getMethod(SINK).getSinks().size());
		assertNull(VdbProvider.getMethod("com.nowhere", SINK, LANGUAGE.JAVA));
	}

	@Test
	public void auditBeforeKeepsTheFactoryMarkup() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		Vdb v = new Vdb(LANGUAGE.JAVA);
		Method m = MethodProvider.getMethod(SINK, LANGUAGE.JAVA);
		m.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		v.addMethod(m);
		VdbProvider.saveVdb(v);

		Vdb changed = new Vdb(LANGUAGE.JAVA);
		m = MethodProvider.getMethod(SINK, LANGUAGE.JAVA);
		m.addSink("Vulnerability.XSS", SEVERITY.High, "1");
		changed.addMethod(m);
		// The XSS change goes only into the FACTORY cache and is not saved through saveVdb.
		CacheProvider.getCache(LANGUAGE.JAVA, BUCKET.FACTORY).addVdb(changed);

		Vdb before = CacheProvider.getAuditCache(LANGUAGE.JAVA).getBeforeProvider(new Date()).getVdb("com.acme.web");
		// The before view at the current time still shows only the saved SQL sink.
		assertEquals(1, before.getMethod(SINK).getSinks().size());
		assertEquals("Vulnerability.Injection.SQL", before.getMethod(SINK).getSinks().get(0).getVulnerability());
	}

	@Test
	public void auditKeepsNonClassFunctions() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		Vdb p = new Vdb(LANGUAGE.PHP);
		Method f = MethodProvider.getMethod(NCF, LANGUAGE.PHP);
		f.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		p.addMethod(f);
		CacheProvider.getCache(LANGUAGE.PHP, BUCKET.FACTORY).addVdb(p);

		// The after view's non-class function Vdb includes the PHP function that was added only to
		// the cache.
		Vdb after = CacheProvider.getAuditCache(LANGUAGE.PHP).getAfterProvider(new Date()).getNonClassFuncsVdb();
		assertEquals(1, after.getMethod(NCF).getSinks().size());
	}
}
