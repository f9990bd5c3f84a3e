package com.hcl.irx.slice;

import com.ibm.appscan.common.error.AppScanException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.json.JSONException;

/**
 * IrxMinorCache that keeps entries in blob storage. All local bookkeeping is stubbed: no
 * previous-bucket list, unlimited space and count, and zero entries and used space reported. The
 * base class therefore always sees an empty, unbounded cache.
 */
public class AzureIrxMinorCache extends IrxMinorCache {
	AzureBlobStorageCache m_cache;
	
	public AzureIrxMinorCache(String cacheStorageUri)
	{
		m_cache = new AzureBlobStorageCache(cacheStorageUri);
	}
	
	/**
	 * Get the list of buckets used for caching.  This method is not used with Azure.
	 * @return always returns an empty HashMap
	 */
	@Override
	protected HashMap<String, HashSet<String>> getPreviousBuckets(boolean locked_already) throws IOException, JSONException	{
		return new HashMap<String, HashSet<String>>();
	}

	/**
	 * Update the list buckets used for caching.  This method is not used with Azure.
	 */
	@Override
	protected void updatePreviousBuckets(HashMap<String, HashSet<String>> data) throws JSONException, IOException {
		return;
	}

	/**
	 * Uploads the file <code>source</code> to Azure Blob Storage under <code>key</code>
	 */
	@Override
	protected boolean insertCacheEntry(String key, File source) throws IOException {
		return m_cache.insertCacheEntry(key, source);
	}

	
	/**
	 * Obtains the Azure Blob for <code>key</code>.  If a blob cannot be found, this method
	 * returns null
	 */
	@Override
	protected InputStream getCacheEntry(String key) throws AppScanException, IOException {
		return m_cache.getCacheEntry(key);
	}

	/**
	 * This method is defined in {@link IrxMinorCache}, but is not used for Azure caching. 
	 */
	@Override
	protected void deleteAllFilesInCache() {
		return;
	}


	/**
	 * Used for IrxMinorCache class initialization.  This returns the string: "IRX_MINOR_CACHE_SPACE"
	 */
	@Override
	protected String getSettingForMaxSpaceAllowed() {
		return "IRX_MINOR_CACHE_SPACE";
	}

	/**
	 * Setting names for the count limit and the clear-all check, used by IrxMinorCache
	 * initialisation.
	 */
	@Override
	protected String getSettingForMaxEntriesdAllowed() {
		return "IRX_MINOR_CACHE_MAX_COUNT";
	}

	@Override
	protected String getSettingForClearAllCheck() {
		return "IRX_MINOR_CACHE_CLEAR_ALL";
	}

	@Override
	protected long getMaxCacheSpaceAllowed_() {
		// Long.MAX_VALUE stands for no limit on space or entry count.
		return Long.MAX_VALUE;
	}

	@Override
	protected long getMaxEntriesAllowed_() {
		return Long.MAX_VALUE;
	}

	@Override
	protected long getCacheEntryCount() {
		// Reports zero entries and zero used space, so local eviction has nothing to act on.
		return 0;
	}

	@Override
	protected void reduceCacheEntry() {
		return;
	}

	@Override
	protected long getUsedSpaceInCache() {
		return 0;
	}

}
