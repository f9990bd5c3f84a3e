/*
 * Checks the IRX minor cache through its static API and the Nexus 3 backend. The first test
 * compiles one class into a bucket, writes a slice file, stores it and reads it back byte for
 * byte. The second starts a stub Nexus server, gives the backend a wrong password and only checks
 * that construction still returns and keeps the configured URL.
 */
package com.hcl.irx.slice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hcl.clazz.info.SlicerClassInfo;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.irxcache.NexusServer;

/**
 * The file backend of the IRX minor cache keeps a bucket's slice under the bucket's key and gives it
 * back to a later run; a Nexus backend that refuses the first request leaves the program running.
 */
public class IrxMinorCacheManagementTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void putAndGetOnFileCache() throws Exception {
		// The file backend stores under this property's folder, so pointing it at a temporary
		// folder keeps the test off the real cache.
		System.setProperty(IrxCacheConstants.IRX_MINOR_CACHE_HOME, m_tmp.newFolder("home").getPath());
		File src = m_tmp.newFile("A.java");
		Files.writeString(src.toPath(), "package com.acme; public class A { }");
		File classes = m_tmp.newFolder("classes");
		// A real compiled class is needed because the bucket is built from class files, not
		// sources.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath());

		Bucket bucket = new Bucket(m_tmp.newFolder("slices"), 1);
		bucket.addClassToBucket(new SlicerClassInfo(new File(classes, "com/acme/A.class")), true);
		File slice = new File(bucket.getBucketDir(), "slice.zip");
		byte[] data = "the slice".getBytes();
		Files.write(slice.toPath(), data);

		// Checking before the insert shows that the later true comes from the insert and not from
		// something already in the cache.
		assertFalse(IrxMinorCacheManagement.isBucketInCache(bucket));
		IrxMinorCacheManagement.insertIrxMinorToCache(bucket, bucket.getBucketDir(), slice);
		assertTrue(IrxMinorCacheManagement.isBucketInCache(bucket));
		File out = new File(m_tmp.getRoot(), "copy.zip");
		// The copy must report success and reproduce the exact bytes written to the slice.
		assertTrue(IrxMinorCacheManagement.copyIrxMinorToSliceDir(bucket, bucket.getBucketDir(), out));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void refusedNexusProbeIsOnlyLogged() throws Exception {
		NexusServer nexus = NexusServer.start(0, "user", "secret");
		System.setProperty("IRX_MINOR_CACHE_NEXUS_URL", nexus.getUrl());
		System.setProperty("IRX_MINOR_CACHE_NEXUS_USERNAME", "user");
		// The password differs from the one the stub was started with, so the backend's first
		// request is refused.
		System.setProperty("IRX_MINOR_CACHE_NEXUS_PASSWORD", "wrong");
		// The properties are cleared in finally so a failed assertion does not leave them set for
		// later tests.
		try {
			assertEquals(nexus.getUrl(), new Nexus3IrxMinorCache().getNexusUrl());
		} finally {
			System.clearProperty("IRX_MINOR_CACHE_NEXUS_URL");
			System.clearProperty("IRX_MINOR_CACHE_NEXUS_USERNAME");
			System.clearProperty("IRX_MINOR_CACHE_NEXUS_PASSWORD");
		}
	}
}
