package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.util.HashMap;

/**
 * Caches vdb data for each language and bucket.
 * The VDBs are not cleaned up unless the clearCache method is called. 
 * Creating and looking up the caches is synchronized, so pool threads can share it.
 */
public class CacheProvider {
	
	/**
	 * Shared instance of the CacheProvider
	 */
	private static CacheProvider s_cache_provider = new CacheProvider();
	
	/**
	 * Contains various BaseVdbCaches for each language and bucket
	 */
	private HashMap<Language.LANGUAGE, HashMap<VDBEnums.BUCKET, BaseVdbCache>> m_cache;

	/**
	 * Contains the AuditCache for each language
	 */
	private HashMap<Language.LANGUAGE, AuditCache> m_audit_cache;

	/** 
	 * Private Constructor
	 */
	private CacheProvider() {
		m_cache = new HashMap<Language.LANGUAGE, HashMap<VDBEnums.BUCKET, BaseVdbCache>>();
		m_audit_cache = new HashMap<Language.LANGUAGE, AuditCache>();
	}
	
	/**
	 * Every accessor goes through here, so each cache call switches REST mode off on VdbProvider
	 * first.
	 */
	private static CacheProvider getInstance() {
		// turn off REST mode before any cache access
		VdbProvider.setRestMode(false);
	
		return s_cache_provider;
	}
	
	/**
	 * Get or (create then get) the cache for specific vdb language and bucket type.
	 * @param l - Language
	 * @param b - Bucket
	 * @return - a VdbCache for a specific bucket and language.
	 */
	@SuppressSecurityTrace
	public static synchronized BaseVdbCache getCache(Language.LANGUAGE l, VDBEnums.BUCKET b) {		
		// One cache per language and bucket is created on first request; later calls return that
		// same instance.
		if( !getInstance().m_cache.containsKey(l) ) {
			getInstance().m_cache.put(l, new HashMap<VDBEnums.BUCKET, BaseVdbCache>());
		}
		if( !getInstance().m_cache.get(l).containsKey(b) ) {
			// FACTORY, IGNORE, MISSING and NEW buckets get their own cache subclasses; any other
			// bucket gets a plain BaseVdbCache.
			if( b == VDBEnums.BUCKET.FACTORY ) {
				getInstance().m_cache.get(l).put(b, new VdbFactoryCache(l));
			} else if(b == VDBEnums.BUCKET.IGNORE) {
				getInstance().m_cache.get(l).put(b, new VdbIgnoreCache(l, VDBEnums.BUCKET.IGNORE));
			} else if (b == VDBEnums.BUCKET.MISSING) {
				getInstance().m_cache.get(l).put(b, new VdbMissingCache(l, VDBEnums.BUCKET.MISSING));
			} else if (b == VDBEnums.BUCKET.NEW) {
				getInstance().m_cache.get(l).put(b, new VdbNewCache(l, VDBEnums.BUCKET.NEW));
			} else {
				getInstance().m_cache.get(l).put(b, new BaseVdbCache(l,b));
			}
		} 
		return getInstance().m_cache.get(l).get(b);
	}
	
	/**
	 * Clear all contents of the cache provider
	 */
	public static synchronized void clearCache() {
		// Only the bucket caches are dropped; audit caches in m_audit_cache are kept.
		getInstance().m_cache.clear();
	}

	/**
	 * Get or (create then get) the Audit cache for specific vdb language.
	 * @param lang - Language name
	 * @return - the AuditCache for the language.
	 */
	public static AuditCache getAuditCache(String lang) {
		// The name is resolved with Language.getLanguage, so it shares the cache kept for that
		// enum value.
		return getAuditCache( Language.getLanguage(lang));
	}

	/**
	 * Get or (create then get) the Audit cache for specific vdb language.
	 * @param l - Language
	 * @return - the AuditCache for the language.
	 */
	public static synchronized AuditCache getAuditCache(Language.LANGUAGE l) {
		// One audit cache per language, created on first request and reused afterwards.
		if( !getInstance().m_audit_cache.containsKey(l) ) {
			getInstance().m_audit_cache.put(l, new AuditCache(l));
		}
		return getInstance().m_audit_cache.get(l);
	}
}
