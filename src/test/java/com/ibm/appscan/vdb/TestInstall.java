/*
 * Prepares a throwaway install root for VDB tests. It copies the properties file and every .types
 * list from the working directory's dist folder into the root, then makes that folder the product
 * root. It also clears VdbProvider and CacheProvider so that nothing loaded from an earlier root
 * is used again. Tests call it before asking any provider for data.
 */
package com.ibm.appscan.vdb;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.vdb.cache.CacheProvider;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test install root: the tracked dist/ data (vdb_properties.xml and the .types lists) copied into
 * a fresh folder, made the install root, with the VDB singletons cleared.
 */
public class TestInstall {

	/**
	 * @param root an empty folder
	 * @return the VDB folder of the new install root
	 */
	public static File create(File root) throws IOException {
		// The path is relative, so tests must run from the project folder that holds dist.
		File dist = new File("dist");
		new File(root, "config").mkdirs();
		new File(root, "vdb").mkdirs();
		// Files.copy without options fails if the target already exists, which is why the root
		// must be empty.
		Files.copy(new File(dist, "config/vdb_properties.xml").toPath(), new File(root, "config/vdb_properties.xml").toPath());
		// dist/vdb must exist, since listFiles returns null for a missing folder.
		for (File f : new File(dist, "vdb").listFiles()) {
			if (f.getName().endsWith(".types"))
				Files.copy(f.toPath(), new File(root, "vdb/" + f.getName()).toPath());
		}
		CommonCore.getDirectoryLocator().setProductRoot(root.getAbsolutePath());
		// The caches are cleared only after the new root is set, so the next lookup reads from it.
		VdbProvider.forceClear();
		CacheProvider.clearCache();
		return new File(root, "vdb");
	}
}
