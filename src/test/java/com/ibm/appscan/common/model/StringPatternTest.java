/*
 * Checks that ** in a path pattern spans two folders (com/acme) while * does not, and that a
 * pattern may match after a leading folder such as app/.
 */
package com.ibm.appscan.common.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Matches include and exclude patterns against paths.
 */
public class StringPatternTest {
	@Test
	public void doubleWildcardCrossesFolders() {
		StringPattern pattern = new StringPattern("src/**/A.java"); //$NON-NLS-1$

		assertTrue(pattern.matches("app/src/com/acme/A.java")); //$NON-NLS-1$
		assertFalse(new StringPattern("src/*/A.java").matches("app/src/com/acme/A.java")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
