/*
 * Builds an anonymous ISite for a Java method in a class nested two levels deep and checks both
 * forms of name that DisplayUtil.getFilename gives for it.
 */
package com.ibm.appscan.internal.reporting.util;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.result.model.ISite;

import org.junit.Test;

/**
 * Gives the file of a site for the report.
 */
public class DisplayUtilTest {
	@Test
	public void nestedClassGivesOuterClassFile() {
		ISite site = new ISite() {
			public String getMethodSignature() { return null; }
			// The caller signature names Outer$Inner$Deep while the file path names Outer.java;
			// either way the expected result is the outermost class.
			public String getCallerMethodSignature() { return "com.acme.Outer$Inner$Deep.run():V"; } //$NON-NLS-1$
			public String getFilePath() { return "com/acme/Outer.java"; } //$NON-NLS-1$
			public String getContext() { return null; }
			public int getLine() { return 1; }
			public Language.LANGUAGE getLanguage() { return Language.LANGUAGE.JAVA; }
		};

		// false gives the package-qualified name, true only the simple name.
		assertEquals("com.acme.Outer", DisplayUtil.getFilename(site, false)); //$NON-NLS-1$
		assertEquals("Outer", DisplayUtil.getFilename(site, true)); //$NON-NLS-1$
	}
}
