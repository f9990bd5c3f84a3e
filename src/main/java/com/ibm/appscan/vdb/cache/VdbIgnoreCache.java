/*
 * Specializes the double-check cache for ignored methods of one language: it stores through a
 * method provider for the IGNORE bucket and returns the MISSING and NEW caches of that language
 * from the parent's two hooks.
 */
package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

public class VdbIgnoreCache extends DoubleCheckCache 
{
	public VdbIgnoreCache(LANGUAGE lang, BUCKET bucket) 
	{
		super(lang, bucket);
	}
	
	@Override
	protected BaseVdbCache getFirstVdbCache() 
	{
		return CacheProvider.getCache(getLanguage(), BUCKET.MISSING);
	}
	
	@Override
	protected BaseVdbCache getSecondVdbCache() 
	{
		return CacheProvider.getCache(getLanguage(), BUCKET.NEW);
	}

	@Override
	protected MethodProvider initializeMethodProvider() 
	{
		// The provider's bucket is fixed at IGNORE, whatever bucket the constructor received.
		return new MethodProvider(getLanguage(), BUCKET.IGNORE);
	}
}
