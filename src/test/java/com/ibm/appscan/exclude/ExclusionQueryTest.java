/*
 * Before each test, a fresh install is created and three methods are saved as SQL-injection sinks:
 * a Java method in com.acme.web.Db, a PHP method of acme.Db and a PHP function with no class.
 * Exclusions built afterwards derive their package, class and method lists from those VDBs. The
 * tests add user include and exclude lists on top, check which one wins, and check that a new
 * PhpExclusion reads saved lists back.
 */
package com.ibm.appscan.exclude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.JavaExclusion;
import com.ibm.appscan.exclude.exclusions.PhpExclusion;
import com.ibm.appscan.vdb.TestInstall;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exclusion lists built from a small VDB: package prefixes, classes, methods, user includes and
 * excludes, and the saved file read back.
 */
public class ExclusionQueryTest {
	private static final String NCF = "mysql_query(string):resource";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestInstall.create(m_tmp.newFolder("install"));
		save(LANGUAGE.JAVA, "com.acme.web.Db.query(java.lang.String):void");
		save(LANGUAGE.PHP, "acme.Db.query(string):resource");
		save(LANGUAGE.PHP, NCF);
	}

	/**
	 * Both PHP saves survive, since the PHP exclusion later counts two non-class functions.
	 */
	private static void save(LANGUAGE lang, String sig) throws Exception {
		Vdb v = new Vdb(lang);
		Method m = MethodProvider.getMethod(sig, lang);
		m.addSink("Vulnerability.Injection.SQL", SEVERITY.High, "1");
		v.addMethod(m);
		VdbProvider.saveVdb(v);
	}

	@Test
	public void packagePrefixAndUserLists() throws Exception {
		BaseExclusion java = new JavaExclusion();
		assertTrue(java.isPackageExcluded("com.acme.web"));
		// Excluding a package also excludes classes in its subpackages.
		assertTrue(java.isExcluded("com.acme.web.sub.Page"));
		assertFalse(java.isPackageExcluded("com.mine"));

		// The empty entry must not act as a prefix of every package: org is still not excluded at
		// the end.
		java.addPackageExcludes(Arrays.asList("com.mine", ""));
		java.addPackageIncludes(Arrays.asList("com.acme.web.open"));
		java.addClassIncludes(Arrays.asList("com.mine.Kept"));
		// com.mine.Kept is both included and excluded; the include wins over the class exclude and
		// also over the excluded package com.mine.
		java.addClassExcludes(Arrays.asList("org.lib.Helper", "com.mine.Kept"));
		assertTrue(java.isPackageExcluded("com.mine.a"));
		// A package include carves com.acme.web.open out of the excluded com.acme.web.
		assertFalse(java.isPackageExcluded("com.acme.web.open.Api"));
		assertTrue(java.isClassExcluded("org.lib.Helper"));
		assertFalse(java.isClassExcluded("com.mine.Kept"));
		assertFalse(java.isExcluded("com.mine.Kept"));
		assertFalse(java.isPackageExcluded("org"));
	}

	@Test
	public void classesMethodsAndTheirRoundTrip() throws Exception {
		BaseExclusion php = new PhpExclusion();
		// The PHP method of acme.Db is listed under the bare class name Db.
		assertTrue(php.getClasses().contains("Db"));
		assertTrue(php.isClassExcluded("Db"));
		assertTrue(php.isMethodExcluded(NCF));
		// PHP functions all count as non-class functions, the class method too.
		assertEquals(2, php.getNonClassFunctions().size());
		php.addMethodExcludes(Arrays.asList("my_func(string):void"));
		// Including NCF, which the VDB excludes, and my_func, which the user excluded, clears
		// both.
		php.addMethodIncludes(Arrays.asList(NCF, "my_func(string):void"));
		assertFalse(php.isMethodExcluded(NCF));
		assertFalse(php.isMethodExcluded("my_func(string):void"));
		php.save();

		// A new exclusion reads the saved file: the non-class functions come back as such.
		BaseExclusion again = new PhpExclusion();
		assertEquals(php.getMethods(), again.getMethods());
		assertEquals(php.getClasses(), again.getClasses());
		assertEquals(php.getNonClassFunctions(), again.getNonClassFunctions());
		// NCF is excluded again after the reload, so the user include did not carry over, while
		// the method, class and non-class lists did.
		assertTrue(again.isMethodExcluded(NCF));
		assertTrue(ExclusionProvider.getExclusion("java") instanceof JavaExclusion);
	}
}
