package com.ibm.appscan.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The comparison of the local tools version with the service's.
 */
public class VersionUtilTest {

	@Test
	public void newerMajorMatchesWhateverTheMinorAndOlderMajorMismatches() {
		assertEquals(VersionUtil.VERSION_MATCH, VersionUtil.compare("3.1.0", "2.5.0"));
		assertEquals(VersionUtil.MAJOR_MISMATCH, VersionUtil.compare("1.9.0", "2.5.0"));
		assertEquals(VersionUtil.MINOR_MISMATCH, VersionUtil.compare("2.6.0", "2.5.0"));
	}
}
