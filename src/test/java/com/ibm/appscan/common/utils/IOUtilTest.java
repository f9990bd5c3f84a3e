/*
 * Reads one three-line file through both IOUtil readers and checks that the last line counts even
 * though it has no trailing newline.
 */
package com.ibm.appscan.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads a file into its lines, plain and sorted.
 */
public class IOUtilTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void lastLineWithoutNewlineIsRead() throws Exception {
		File file = m_temp.newFile("list.txt"); //$NON-NLS-1$
		// The lines are out of order and there is no newline after c, so the plain and sorted
		// reads differ and the last line is tested.
		Files.write(file.toPath(), "b\na\nc".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$

		assertEquals(Arrays.asList("b", "a", "c"), IOUtil.readFileIntoStringArray(file)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("a", "b", "c"), IOUtil.readFileIntoSortedArray(file)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
