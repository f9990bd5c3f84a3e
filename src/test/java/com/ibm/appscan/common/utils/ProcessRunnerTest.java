package com.ibm.appscan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs that the jobs start get their arguments as given.
 */
public class ProcessRunnerTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void argumentWithAmpersandReachesTheProgramUnchanged() throws Exception {
		File file = new File(m_tmp.getRoot(), "a&b;c"); //$NON-NLS-1$
		assertEquals(0, new ProcessRunner("touch", file.getPath()).run(null)); //$NON-NLS-1$
		assertTrue(file.isFile());
	}
}
