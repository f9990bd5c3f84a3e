/*
 * Deletes a folder tree that holds a symbolic link to a folder outside it, and checks that the
 * tree goes while the file in the linked folder stays.
 */
package com.ibm.appscan.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deletes a directory tree.
 */
public class DirectoryUtilTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void deleteRemovesLinkButNotItsTarget() throws Exception {
		File outside = m_temp.newFolder("outside"); //$NON-NLS-1$
		File kept = new File(outside, "kept.txt"); //$NON-NLS-1$
		kept.createNewFile();
		File tree = m_temp.newFolder("tree"); //$NON-NLS-1$
		// If the delete followed this link, it would remove kept.txt from the outside folder.
		Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath()); //$NON-NLS-1$

		DirectoryUtil.delete(tree);

		assertFalse(tree.exists());
		assertTrue(kept.isFile());
	}
}
