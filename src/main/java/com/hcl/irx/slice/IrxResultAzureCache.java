/*
 * Result cache that stores and fetches entries through an AzureBlobStorageCache bound to the
 * storage URI supplied by the agent service. Its local housekeeping hooks do nothing.
 */
package com.hcl.irx.slice;

import com.hcl.appscan.cloud.service.ISastAgentServices1;
import com.ibm.appscan.common.error.AppScanException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IrxResultAzureCache extends IrxResultCache {

	AzureBlobStorageCache m_cache;

	public IrxResultAzureCache(ISastAgentServices1 service) {
		m_cache = new AzureBlobStorageCache(service.getCacheStorageUri());
	}

	@Override
	protected boolean insertCacheEntry(String key, File source) throws IOException {
		return m_cache.insertCacheEntry(key, source);
	}

	@Override
	protected InputStream getCacheEntry(String key) throws AppScanException, IOException {
		return m_cache.getCacheEntry(key);
	}

	@Override
	protected void deleteAllFilesInCache() {}

	@Override
	protected void reduceCacheEntry() {}

	/**
	 * Usage is reported as zero entries and zero bytes against limits of Long.MAX_VALUE.
	 */
	@Override
	protected long getCacheEntryCount() {
		return 0L;
	}

	@Override
	protected long getUsedSpaceInCache() {
		return 0L;
	}

	@Override
	protected long getMaxCacheSpaceAllowed_() {
		return Long.MAX_VALUE;
	}

	@Override
	protected long getMaxEntriesAllowed_() {
		return Long.MAX_VALUE;
	}
}
