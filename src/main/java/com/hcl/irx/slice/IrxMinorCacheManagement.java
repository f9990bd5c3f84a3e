/*
 * Static front door to one process-wide minor cache. Every public call fetches the shared instance
 * through getIrxMinorCache and delegates to it, passing the bucket's own directory where the cache
 * expects a settings location. The backing store is picked once, on first use, from system
 * properties. getCurrentUsage only reads from that same instance to build a multi-line report.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.json.JSONException;

public class IrxMinorCacheManagement implements IrxCacheConstants {

	private static IrxMinorCache s_cache = null;

	public static boolean copyIrxMinorToSliceDir(Bucket bucket, File settings_dir, File slice)
			throws NoSuchAlgorithmException, IOException {
		return getIrxMinorCache().copyCacheEntryToFile(bucket, settings_dir, slice);
	}

	public static void insertIrxMinorToCache(Bucket bucket, File settings_dir, File source)
			throws NoSuchAlgorithmException, IOException {
		getIrxMinorCache().insertCacheEntry(bucket, settings_dir, source);
	}

	/**
	 * The bucket directory serves as the settings directory both here and when deriving the key,
	 * so presence checks and keys are computed from the same inputs.
	 */
	public static boolean isBucketInCache(Bucket bucket) throws NoSuchAlgorithmException, AppScanException, IOException {
		return getIrxMinorCache().objectInCache(bucket, bucket.getBucketDir());
	}

	public static String getCacheKeyForBucket(Bucket b) throws NoSuchAlgorithmException, IOException {
		return getIrxMinorCache().generateSha256Key(b, b.getBucketDir());
	}

	public static boolean cleanupIfNeeded() {
		return getIrxMinorCache().checkCacheForCleanup();
	}

	/**
	 * Always passes force_read as false.
	 */
	public static HashMap<String, HashSet<String>> getPreviousBuckets() throws IOException, JSONException {
		return getIrxMinorCache().getPreviousBuckets(false);
	}

	protected static void updatePreviousBuckets(HashMap<String, HashSet<String>> new_buckets) throws JSONException, IOException {
		getIrxMinorCache().updatePreviousBuckets(new_buckets);
	}

	public static String getCurrentUsage() {
		StringBuilder ret = new StringBuilder();
		IrxMinorCache cache = IrxMinorCacheManagement.getIrxMinorCache();

		ret.append(System.lineSeparator());
		ret.append(Messages.getMessage("cache.usage.title", cache.getClass().getName()));
		ret.append(System.lineSeparator());
		ret.append(Messages.getMessage("cache.hash.version", cache.getCacheVersionToUse()));
		ret.append(System.lineSeparator());
		if (cache instanceof FileIrxMinorCache) {
			ret.append(Messages.getMessage("cache.home", ((FileIrxMinorCache) cache).getIrxMinorCacheHome()));
			ret.append(System.lineSeparator());
		}
		if (cache instanceof Nexus3IrxMinorCache) {
			ret.append(Messages.getMessage("cache.nexus.url", ((Nexus3IrxMinorCache) cache).getNexusUrl()));
			ret.append(System.lineSeparator());
			ret.append(Messages.getMessage("cache.nexus.repo", ((Nexus3IrxMinorCache) cache).getRepository()));
			ret.append(System.lineSeparator());
		}
		// Percentages are plain used divided by max times 100 in double arithmetic: 5 GB used of a
		// 10 GB limit gives 50.0. A zero maximum yields Infinity or NaN rather than throwing.
		ret.append(Messages.getMessage("cache.storage.space", FileUtil.getByteStringFromFileSize(cache.getUsedSpaceInCache()),
						FileUtil.getByteStringFromFileSize((long) cache.getMaxCacheSpaceAllowed()), 
						(((double) cache.getUsedSpaceInCache() / (double) cache.getMaxCacheSpaceAllowed()) * 100.00)));
		ret.append(System.lineSeparator());
		ret.append(Messages.getMessage("cache.entry.count", cache.getCacheEntryCount(), cache.getMaxEntriesAllowed_(),
				(((double)cache.getCacheEntryCount() / (double)cache.getMaxEntriesAllowed_()) * 100.00)));
		ret.append(System.lineSeparator());
		return ret.toString();
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. Precedence is Azure,
	 * then Nexus, then the local file cache. Once s_cache is set, later changes to these
	 * properties have no effect.
	 */
	private static synchronized IrxMinorCache getIrxMinorCache() {
		if (s_cache == null) {
			if (SystemUtil.isPropertySet("IRX_CACHE_AZURE_URL")) {
				s_cache = new AzureIrxMinorCache(System.getProperty("IRX_CACHE_AZURE_URL")); // use Azure Cache
			} else if (SystemUtil.isPropertySet("IRX_MINOR_CACHE_NEXUS_URL")) {
				s_cache = new Nexus3IrxMinorCache(); // set up Nexus cache connection
			} else {
				s_cache = new FileIrxMinorCache(); // set up local path...
			}
		}
		return s_cache;
	}
}
