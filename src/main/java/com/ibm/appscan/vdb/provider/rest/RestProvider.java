/*
 * Caches REST clients in static state. Bucket clients live in one map keyed by bucket and
 * language, and the vulnerability client has its own field. Each client is built on its first
 * request and then reused for as long as the class stays loaded.
 */
package com.ibm.appscan.vdb.provider.rest;

import com.ibm.appscan.common.Language;

import java.util.HashMap;

/**
 * Hands out the markup server clients: one per bucket and language, plus one vulnerability
 * client. Every client addresses the same markup server (localhost:9080 over http, the defaults
 * of BaseRestClient).
 */
public class RestProvider
{
	private static final String HOST = "localhost";
	private static final String PORT = "9080";
	private static final boolean SECURE = false;

	/**
	 * Keys are the bucket name, a slash and the language's string form. Every access runs inside a
	 * synchronized static method, and all of these lock the class, so a plain HashMap serves.
	 */
	private static HashMap<String, BaseMarkupRestClient> s_clients = new HashMap<String, BaseMarkupRestClient>();
	private static VulnerabilityRestClient s_vuln_client;

	/** @return the FACTORY bucket client for the language */
	public static BaseMarkupRestClient getFactoryRestClient(Language.LANGUAGE lang)
	{
		// This method is not synchronized itself, because getClient takes the class lock.
		return getClient("factory", lang);
	}

	/** @return the AUTO bucket client for the language */
	public static synchronized BaseMarkupRestClient getAutoRestClient(Language.LANGUAGE lang)
	{
		// The auto bucket gets an AutoRestClient rather than a BucketRestClient. It uses the same
		// key form, so the map holds one auto client per language.
		String key = "auto/" + lang;
		if (!s_clients.containsKey(key))
			s_clients.put(key, new AutoRestClient(lang, HOST, PORT, SECURE));
		return s_clients.get(key);
	}

	/** @return the IGNORE bucket client for the language */
	public static BaseMarkupRestClient getIgnoreRestClient(Language.LANGUAGE lang)
	{
		return getClient("ignore", lang);
	}

	/** @return the MERGE bucket client for the language */
	public static BaseMarkupRestClient getMergeRestClient(Language.LANGUAGE lang)
	{
		return getClient("merge", lang);
	}

	/** @return the MISSING bucket client for the language */
	public static BaseMarkupRestClient getMissingRestClient(Language.LANGUAGE lang)
	{
		return getClient("missing", lang);
	}

	/** @return the NEW bucket client for the language */
	public static BaseMarkupRestClient getNewRestClient(Language.LANGUAGE lang)
	{
		return getClient("new", lang);
	}

	/** @return the client for the server's property (vulnerability) registry */
	public static synchronized VulnerabilityRestClient getVulnerabilityRestClient()
	{
		// Creation under the class lock means concurrent first calls all receive the same
		// instance.
		if (s_vuln_client == null)
			s_vuln_client = new VulnerabilityRestClient(HOST, PORT, SECURE);
		return s_vuln_client;
	}

	private static synchronized BaseMarkupRestClient getClient(String bucket, Language.LANGUAGE lang)
	{
		String key = bucket + "/" + lang;
		// The check and the put run under one lock, so exactly one client is created per key even
		// with concurrent callers.
		if (!s_clients.containsKey(key))
			s_clients.put(key, new BucketRestClient(bucket, lang));
		return s_clients.get(key);
	}

	/**
	 * Client whose list and vdb paths sit under the bucket's name, like AutoRestClient's "auto".
	 */
	private static class BucketRestClient extends BaseMarkupRestClient
	{
		private String m_bucket;

		/**
		 * Host, port and scheme come from the provider's constants, so every bucket client targets
		 * the same server.
		 */
		BucketRestClient(String bucket, Language.LANGUAGE lang)
		{
			super(lang, HOST, PORT, SECURE);
			m_bucket = bucket;
		}

		@Override
		protected String getListBase()
		{
			// Example: bucket "missing" gives "missing/list", and getVdbBase gives "missing/vdb".
			return m_bucket + "/list";
		}

		@Override
		protected String getVdbBase()
		{
			return m_bucket + "/vdb";
		}
	}
}
