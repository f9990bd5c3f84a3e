package com.hcl.irx.slice;

import com.hcl.clazz.info.ClassInfo;
import com.ibm.appscan.common.CommonCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.json.JSONException;

/**
 * Cache entries keyed by a Bucket; an entry's data is the concatenated class bytes of the bucket
 * plus its target info.
 */
public abstract class IrxMinorCache extends IrxCache
{
	@Override
	protected byte[] getBytesFromObjectData(Object o) throws NoSuchAlgorithmException, IOException
	{
		Bucket bucket = ((Bucket) o);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are appended in the order getClassesInBucket returns classes, so the same classes
		// in another order give different bytes. An empty bucket contributes an empty array.
		for (ClassInfo ci : bucket.getClassesInBucket()) {
			out.write(ci.getDataFromJspOrClassFile());
		}
		byte[] bytes = out.toByteArray();
		// we need to keep target info with the class before we can cache it...
		File target_info = new File(bucket.getBucketDir(), ".targetinfo");
		return mergeInTargetInfoSrcPath(bytes, target_info);
	}

	protected abstract HashMap<String, HashSet<String>> getPreviousBuckets(boolean force_read) throws IOException, JSONException;
	protected abstract void updatePreviousBuckets(HashMap<String, HashSet<String>> new_buckets) throws JSONException, IOException;

	/**
	 * override for settings that effect minor cache such as "can_wafl_gen"
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	@Override
	protected byte[] getBytesFromAppScanSettings() throws NoSuchAlgorithmException, IOException
	{
		// for now this is the only thing to check
		return ByteBuffer.allocate(4).putInt(CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("can_wafl_gen") ? 1 : 0).array();
	}

	@Override
	protected long getMaxCacheSpaceAllowed_()
	{
		// The first factor is a long literal, so 10 * 2^30 = 10,737,418,240 bytes is computed
		// without int overflow.
		return 1024l * 1024 * 1024 * 10; // 10GB
	}
	
	@Override
	protected String getSettingForClearAllCheck()
	{
		return "IRX_MINOR_CACHE_CLEAR_ALL";
	}

	@Override
	protected String getSettingForMaxEntriesdAllowed()
	{
		return "IRX_MINOR_CACHE_MAX_COUNT";
	}

	@Override
	protected String getSettingForMaxSpaceAllowed()
	{
		return "IRX_MINOR_CACHE_SPACE";
	}

}
