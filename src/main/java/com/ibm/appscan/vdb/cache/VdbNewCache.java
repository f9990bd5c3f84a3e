/*
 * Specializes the double-check cache for the NEW bucket of one language, storing through a
 * NEW-bucket method provider and returning the MISSING and IGNORE caches from the parent's two
 * hooks.
 */
package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

public class VdbNewCache extends DoubleCheckCache 
{
	public VdbNewCache(LANGUAGE lang, BUCKET bucket) 
	{
		super(lang, bucket);
	}

	@Override
	protected MethodProvider initializeMethodProvider() 
	{
		return new MethodProvider(getLanguage(), BUCKET.NEW);
	}

	@Override
	protected BaseVdbCache getFirstVdbCache() 
	{
		// The language here comes from the method provider.
		return CacheProvider.getCache(getMethodProvider().getLang(), BUCKET.MISSING);
	}

	@Override
	protected BaseVdbCache getSecondVdbCache() 
	{
		return CacheProvider.getCache(getMethodProvider().getLang(), BUCKET.IGNORE);
	}
}
