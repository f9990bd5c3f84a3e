/*
 * Static entry points that delegate to one shared result cache chosen on the first call. It is
 * Azure-backed when the supplied service has a storage URI, and on local disk otherwise.
 */
package com.hcl.irx.slice;

import com.hcl.appscan.cloud.service.ISastAgentServices1;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class IrxResultCacheManagement {
	
	private static IrxCache s_cache = null;
	
	/* Copy cached result for given file to slice dir. Returns true if successful. */
	public static boolean copyIrxResultToSliceDir(Object object, File slice, File settings_dir, ISastAgentServices1 service) throws NoSuchAlgorithmException, IOException {
		// The argument order differs here: slice and settings_dir are swapped when passed to
		// copyCacheEntryToFile.
		return getIrxResultCache(service).copyCacheEntryToFile(object, settings_dir, slice);
	}
	
	/* Cache result for given file. */
	public static void insertIrxResultToCache(Object object, File source, File settings_dir, ISastAgentServices1 service) throws NoSuchAlgorithmException, IOException {
		getIrxResultCache(service).insertCacheEntry(object, settings_dir, source);
	}
	
	public static String getCacheKey(Object o, File setting_dir, ISastAgentServices1 service) throws NoSuchAlgorithmException, IOException {
		return getIrxResultCache(service).generateSha256Key(o, setting_dir);
	}
	
	public static void cleanupIfNeeded(ISastAgentServices1 service) {
		getIrxResultCache(service).checkCacheForCleanup();
	}
	
	/**
	 * The service only matters on the first call and later calls ignore it, so a null service on
	 * first use fixes the local cache for the whole process.
	 */
	private static synchronized IrxCache getIrxResultCache(ISastAgentServices1 service) {
		if (s_cache == null) {
			if (service != null && service.getCacheStorageUri() != null) {
				s_cache = new IrxResultAzureCache(service);
			} else {
				s_cache = new IrxResultCache();
			}
		}

		return s_cache;
	}
}
