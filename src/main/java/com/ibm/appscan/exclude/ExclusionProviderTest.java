/*
 * JUnit 3 test covering five languages. For each, it checks that the class, package and method
 * lists obtained through ExclusionProvider are non-empty when the matching hasX flag is true and
 * empty when it is false. Passing requires the VDB or an exclusion file, together with the manual
 * lists, to supply at least one entry for every enabled list.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import junit.framework.TestCase;

public class ExclusionProviderTest  extends TestCase{

	
	public void testDotNet() throws ExclusionException {
		testLanguage(Language.LANGUAGE.DOT_NET);
	}
	
	public void testJava() throws ExclusionException {
		testLanguage(Language.LANGUAGE.JAVA);
	}
	
	public void testPhp() throws ExclusionException {
		testLanguage(Language.LANGUAGE.PHP);
	}
	
	public void testCpp() throws ExclusionException {
		testLanguage(Language.LANGUAGE.C_PLUS_PLUS);
	}
	
	public void testAsp() throws ExclusionException {
		testLanguage(Language.LANGUAGE.ASP);
	}
	
	/**
	 * Each check fetches the exclusion again from ExclusionProvider; a null result for a language
	 * ends the test with a NullPointerException.
	 */
	private void testLanguage(Language.LANGUAGE l) throws ExclusionException {
		if(ExclusionProvider.getExclusion(l).hasClasses()) {
			assertTrue(ExclusionProvider.getExclusion(l).getClasses().size()>0);
		} else {
			assertTrue(ExclusionProvider.getExclusion(l).getClasses().size()==0);
		}
		
		if(ExclusionProvider.getExclusion(l).hasPackages()) {
			assertTrue(ExclusionProvider.getExclusion(l).getPackages().size()>0);
		} else {
			assertTrue(ExclusionProvider.getExclusion(l).getPackages().size()==0);
		}
		
		if(ExclusionProvider.getExclusion(l).hasMethods()) {
			assertTrue(ExclusionProvider.getExclusion(l).getMethods().size()>0);
		} else {
			assertTrue(ExclusionProvider.getExclusion(l).getMethods().size()==0);
		}
		
	}
	
}
