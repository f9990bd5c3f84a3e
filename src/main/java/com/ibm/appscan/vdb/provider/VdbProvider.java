package com.ibm.appscan.vdb.provider;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.cache.BaseVdbCache;
import com.ibm.appscan.vdb.cache.CacheProvider;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.provider.data.AuditListProvider;
import com.ibm.appscan.vdb.provider.data.DataProvider;
import com.ibm.appscan.vdb.provider.data.file.CPPDataProvider;
import com.ibm.appscan.vdb.provider.data.file.DotNetFileDataProvider;
import com.ibm.appscan.vdb.provider.data.file.FileAuditListProvider;
import com.ibm.appscan.vdb.provider.data.file.FileDataProvider;
import com.ibm.appscan.vdb.provider.data.file.PhpFileDataProvider;
import com.ibm.appscan.vdb.provider.data.file.load.VdbReader;
import com.ibm.appscan.vdb.provider.method.MethodProvider;
import com.ibm.appscan.vdb.provider.method.audit.AuditProvider;
import com.ibm.appscan.vdb.provider.property.BasePropertyProvider;
import com.ibm.appscan.vdb.provider.property.RestPropertyProvider;
import com.ibm.appscan.vdb.provider.property.VdbPropertyProvider;
import com.ibm.appscan.vdb.provider.rest.BaseMarkupRestClient;
import com.ibm.appscan.vdb.provider.rest.RestProvider;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

/**
 * Provider class for VDB Communication, manages all the caches
 */
public class VdbProvider {
	/**
	 * The instance is created eagerly. forceClear replaces it, which discards every lazily built
	 * provider, the type tables and the REST flag.
	 */
	private static VdbProvider s_vdb_provider = new VdbProvider();

	/**
	 * Each map holds one provider per language, created on first request and kept until
	 * forceClear.
	 */
	private HashMap<LANGUAGE, com.ibm.appscan.vdb.provider.data.DataProvider> s_data_providers = new HashMap<LANGUAGE, com.ibm.appscan.vdb.provider.data.DataProvider>();
	private HashMap<LANGUAGE, AuditListProvider> s_audit_list_providers = new HashMap<LANGUAGE, AuditListProvider>();
	private HashMap<LANGUAGE, RuleProvider> s_rule_providers = new HashMap<LANGUAGE, RuleProvider>();
	private HashMap<LANGUAGE, RuleProvider> s_query_rule_providers = new HashMap<LANGUAGE, RuleProvider>();
	private HashMap<LANGUAGE, AuditProvider> s_audit_providers = new HashMap<LANGUAGE, AuditProvider>();
	// The property provider will be either a VdbPropertyProvider or a
	// RestPropertyProvider
	private boolean m_is_rest = false;

	/**
	 * Each mode has its own slot, so switching with setRestMode keeps the provider already built
	 * for the other mode.
	 */
	private BasePropertyProvider m_file_property_provider;
	private BasePropertyProvider m_rest_property_provider;

	/**
	 * Each type table stays null until first use, then is loaded once from the matching ".types"
	 * file in the VDB directory. Keys are lowercased so that lookups ignore case.
	 */
	private HashMap<String, String> m_string_types;
	private HashMap<String, String> m_number_types;
	private HashMap<String, String> m_boolean_types;
	private HashMap<String, String> m_void_types;
	private HashMap<String, String> m_url_types;
	private HashMap<String, String> m_time_date_types;
	private HashMap<String, String> m_byte_types;
	private HashMap<String, String> m_object_types;
	private HashMap<String, String> m_thread_types;
	private HashMap<String, String> m_list_types;
	private HashMap<String, String> m_getter_types;
	private HashMap<String, String> m_setter_types;
	private HashMap<String, String> m_char_to_remove_types;
	private HashMap<String, String> m_string_to_remove_types;
	private HashMap<String, String> m_stream_types;

	private VdbProvider() {

	}

	private static VdbProvider getInstance() {
		if (s_vdb_provider == null) {
			throw new RuntimeException("Singleton instance not available");
		}
		return s_vdb_provider;
	}

	private static BaseVdbCache getCache(BUCKET b, LANGUAGE lang) {
		return CacheProvider.getCache(lang, b);
	}

	/**
	 * FACTORY, AUTO, IGNORE, MERGE and MISSING each have their own client. Any other bucket, null
	 * included, gets the "new" client.
	 */
	private static BaseMarkupRestClient getRestClient(BUCKET b, LANGUAGE lang) {
		if (b == BUCKET.FACTORY) {
			return RestProvider.getFactoryRestClient(lang);
		}
		if (b == BUCKET.AUTO) {
			return RestProvider.getAutoRestClient(lang);
		}
		if (b == BUCKET.IGNORE) {
			return RestProvider.getIgnoreRestClient(lang);
		}
		if (b == BUCKET.MERGE) {
			return RestProvider.getMergeRestClient(lang);
		}
		if (b == BUCKET.MISSING) {
			return RestProvider.getMissingRestClient(lang);
		}
		return RestProvider.getNewRestClient(lang);
	}

	/**
	 * Send methods for a VDB to the appropriate provider
	 * 
	 * @param v
	 * @throws VDBGeneralException
	 */
	public static void saveVdb(Vdb v) throws VDBGeneralException {
		saveVdb(v, BUCKET.FACTORY);
	}

	/**
	 * Send methods for a VDB to the appropriate provider
	 * 
	 * @param v
	 * @param b
	 * @throws VDBGeneralException
	 */
	public static void saveVdb(Vdb v, BUCKET b) throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			getRestClient(b, v.getLang()).uploadVdb(v);
		} else {
			getCache(b, v.getLang()).saveVdb(v);
		}
	}

	/**
	 * Send methods for a VDB to the appropriate provider
	 * 
	 * @param v
	 * @param f
	 * @throws VDBGeneralException
	 */
	public static void saveVdb(Vdb v, File f) throws VDBGeneralException {
		// This always writes through the factory cache's method provider, whatever the REST mode.
		getCache(BUCKET.FACTORY, v.getLang()).getMethodProvider().saveSingleVdb(v, f);
	}

	/**
	 * Adds a new method to the custom VDB(s)
	 * 
	 * @param m
	 * @throws VDBGeneralException
	 */
	public static void addMethod(Method m) throws VDBGeneralException {
		addMethod(m, BUCKET.FACTORY);
	}

	/**
	 * Forces the singleton to clear itself out.
	 */
	public static void forceClear() {
		// Only this object is replaced. State held by CacheProvider and RestProvider stays as it
		// is. REST mode falls back to false, and every provider and type table is rebuilt on next
		// use.
		s_vdb_provider = new VdbProvider();
	}

	/**
	 * Adds a new method to the custom VDB(s)
	 * 
	 * @param m
	 * @param b
	 * @throws VDBGeneralException
	 */
	public static void addMethod(Method m, BUCKET b) throws VDBGeneralException {
		// The method is wrapped in a fresh Vdb of its language so that it goes through the same
		// save path as a full Vdb.
		Vdb v = new Vdb(m.getLang());
		try {
			v.addMethod(m);
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}
		saveVdb(v, b);
	}

	/**
	 * Adds a new class to the custom VDB(s)
	 * 
	 * @param c
	 * @throws VDBGeneralException
	 */
	public static void addClass(VdbClass c) throws VDBGeneralException {
		addClass(c, BUCKET.FACTORY);
	}

	/**
	 * Adds a new class to the custom VDB(s)
	 * 
	 * @param c
	 * @param b
	 * @throws VDBGeneralException
	 */
	public static void addClass(VdbClass c, BUCKET b) throws VDBGeneralException {
		Vdb v = new Vdb(c.getLang());
		try {
			v.addClassVdb(c);
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}
		saveVdb(v, b);
	}

	/**
	 * Deletes a method through the correct provider
	 * 
	 * @param m
	 * @return
	 * @throws VDBGeneralException
	 */
	public static boolean deleteMethod(Method m) throws VDBGeneralException {
		return deleteMethod(m, BUCKET.FACTORY);
	}

	/**
	 * Deletes a method through the correct provider
	 * 
	 * @param m
	 * @param b
	 * @return
	 * @throws VDBGeneralException
	 */
	public static boolean deleteMethod(Method m, BUCKET b) throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, m.getLang()).deleteMethod(m);
		}
		return getCache(b, m.getLang()).deleteMethod(m);

	}

	/**
	 * Returns a Vdb corresponding to the package passed in
	 * 
	 * @param lang
	 * @param package_name
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getPackageVdb(LANGUAGE lang, String package_name) throws VDBGeneralException {
		return getPackageVdb(lang, package_name, BUCKET.FACTORY);
	}

	public static Vdb getPackageVdb(LANGUAGE lang, String package_name, BUCKET b) throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getPackageVdb(package_name);
		}
		return getCache(b, lang).getVdb(package_name);
	}

	/**
	 * Gets a Vdb with all the non-class methods off the markup for the passed
	 * in language
	 * 
	 * @param lang
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getNonClassFuncsVdb(LANGUAGE lang) throws VDBGeneralException {
		return getNonClassFuncsVdb(lang, BUCKET.FACTORY);
	}

	/**
	 * Gets a Vdb with all the non-class methods off the markup for the passed
	 * in language for the bucket passed in
	 * 
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getNonClassFuncsVdb(LANGUAGE lang, BUCKET b) throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getNonClassFuncsVdb();
		}
		return getCache(b, lang).getNonClassFuncsVdb();
	}

	/**
	 * Returns a VDB containing the named method of the package, or null if
	 * the package has no such method
	 * 
	 * @param package_name
	 * @param method_name
	 * @param lang
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getMethod(String package_name, String method_name, LANGUAGE lang) throws VDBGeneralException {
		return getMethod(package_name, method_name, lang, BUCKET.FACTORY);
	}

	/**
	 * Returns a VDB containing the named method of the package, or null if
	 * the package has no such method
	 * 
	 * @param package_name
	 * @param method_name
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getMethod(String package_name, String method_name, LANGUAGE lang, BUCKET b)
			throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getMethod(package_name, method_name);
		}
		// On the local path, null means the package has no file or no method of that name.
		Vdb v = new Vdb(lang);
		Vdb pack = getCache(b, lang).getVdb(package_name);
		Method m = (pack == null) ? null : pack.getMethod(method_name);
		if (m != null) {
			try {
				v.addMethod(m);
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}
		} else {
			return null;
		}
		return v;
	}

	/**
	 * Returns true if the string consists of digits, optionally preceded by a
	 * minus sign
	 * 
	 * @param param
	 * @return
	 */
	public static boolean isNumeric(String param) {
		// The first character may be a digit or '-', and the rest must be digits. For example,
		// "-42" and "7" pass, but "4-2" and "+1" fail.
		if (!Character.isDigit(param.charAt(0)) && (param.charAt(0) != '-')) {
			return false;
		}

		for (char c : param.substring(1).toCharArray()) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears the bucket for all languages
	 * 
	 * @param b
	 * @throws VDBGeneralException
	 */
	public static void clearBucket(BUCKET b) throws VDBGeneralException {
		// This covers every language, whether or not it was used, and creates a data provider for
		// any language not yet requested. The REST flag is not consulted.
		for (LANGUAGE l : LANGUAGE.values()) {
			getCache(b, l).clearLists();
			getDataProvider(l).clearBucket(b);
		}
	}

	/**
	 * Formats a string with the variables in it, returning the text unchanged
	 * if it cannot be formatted
	 * 
	 * @param text
	 * @param params
	 * @return
	 */
	@SuppressSecurityTrace
	public static String getString(String text, Object... params) {
		String result = null;
		try {
			// MessageFormat treats single quotes as escapes. For example, "{0} of {1}" with 3 and
			// 5 gives "3 of 5", but "can't {0}" comes back without the quote and with {0}
			// unformatted. A malformed pattern such as "{x}" throws, and the text is returned
			// unchanged.
			result = MessageFormat.format(text, params);
		} catch (IllegalArgumentException iae) {
			return text;
		}
		return result;
	}

	/**
	 * Returns you the file correct data provider for the language passed in
	 * 
	 * @param language
	 * @return
	 */
	public static synchronized DataProvider getDataProvider(LANGUAGE language) {
		getInstance();
		if (!getInstance().s_data_providers.containsKey(language)) {
			// DOT_NET, PHP and C_PLUS_PLUS get dedicated providers. Every other language shares
			// the generic file provider, keyed by language.
			if (language == LANGUAGE.DOT_NET) {
				getInstance().s_data_providers.put(language, new DotNetFileDataProvider());
			} else if (language == LANGUAGE.PHP) {
				getInstance().s_data_providers.put(language, new PhpFileDataProvider());
			} else if (language == LANGUAGE.C_PLUS_PLUS) {
				getInstance().s_data_providers.put(language, new CPPDataProvider());
			} else {
				getInstance().s_data_providers.put(language, new FileDataProvider(language));
			}
		}
		return getInstance().s_data_providers.get(language);
	}

	/**
	 * Returns you the audit list provider for the language passed in
	 * 
	 * @param language
	 * @return
	 */
	public static synchronized AuditListProvider getAuditListProvider(LANGUAGE language) {
		getInstance();
		if (!getInstance().s_audit_list_providers.containsKey(language)) {
			getInstance().s_audit_list_providers.put(language, new FileAuditListProvider(language));
		}
		return getInstance().s_audit_list_providers.get(language);
	}

	/**
	 * Returns you the rule provider for the language passed in
	 * 
	 * @param language
	 * @return
	 */
	public static synchronized RuleProvider getRuleProvider(LANGUAGE language) {
		getInstance();
		if (!getInstance().s_rule_providers.containsKey(language)) {
			getInstance().s_rule_providers.put(language, new RuleProvider(language));
		}
		return getInstance().s_rule_providers.get(language);
	}

	/**
	 * Get a RuleProvider to access the Query Markup
	 * 
	 * @param language
	 * @return
	 */
	public static synchronized RuleProvider getQuerRuleProvider(LANGUAGE language) {
		getInstance();
		if (!getInstance().s_query_rule_providers.containsKey(language)) {
			// A QueryRuleProvider is kept in its own map, so the query and ordinary rule providers
			// of one language exist side by side.
			getInstance().s_query_rule_providers.put(language, new QueryRuleProvider(language));
		}
		return getInstance().s_query_rule_providers.get(language);
	}

	/**
	 * Sets a boolean indicating if we are Rest or not
	 * 
	 * @param enabled
	 */
	public static void setRestMode(boolean enabled) {
		getInstance().m_is_rest = enabled;
	}

	/**
	 * If this is a Rest call, should return a RestPropertyProvider, if not, it
	 * should return a VdbPropertyProvider
	 * 
	 * @return
	 * @throws VDBGeneralException
	 */
	public static synchronized BasePropertyProvider getPropertyProvider() throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			if (getInstance().m_rest_property_provider == null) {
				getInstance().m_rest_property_provider = new RestPropertyProvider();
			}
			return getInstance().m_rest_property_provider;
		}

		if (getInstance().m_file_property_provider == null) {
			getInstance().m_file_property_provider = new VdbPropertyProvider();
		}
		return getInstance().m_file_property_provider;
	}
	
	/**
	 * Returns the audit method provider for the language passed in
	 * 
	 * @param language
	 * @return
	 */
	public static synchronized AuditProvider getAuditMethodProvider(LANGUAGE language) {
		getInstance();
		if (!getInstance().s_audit_providers.containsKey(language)) {
			getInstance().s_audit_providers.put(language, new AuditProvider(language));
		}
		return getInstance().s_audit_providers.get(language);
	}

	// ================================================================
	// Vdb Generation Methods
	// ================================================================

	/**
	 * Uses a stripped down vdb to generate a VDB, after adding the external
	 * source and taint methods for its language
	 * 
	 * @param v
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getVdbFromVdb(Vdb v) throws VDBGeneralException {
		if (getInstance().m_is_rest) {
			return RestProvider.getFactoryRestClient(v.getLang()).getVdbFromVdb(v);
		}
		try {
			// This adds the pseudo-methods to the caller's Vdb itself, before the factory cache
			// expands it. Each language gets its own taint return type, and Objective-C gets a
			// getClass method in place of an external taint. In REST mode the Vdb is sent to the
			// factory client without these additions.
			v.addMethod(MethodProvider.getMethod("<automatic_callback_source>(...):void", v.getLang()));
			v.addMethod(MethodProvider.getMethod("<external_source>(...):void", v.getLang()));
			if (v.getLang() == LANGUAGE.JAVA) {
				v.addMethod(MethodProvider.getMethod("<external_taint>(...):java.lang.String", v.getLang()));
			} else if (v.getLang() == LANGUAGE.C_PLUS_PLUS) {
				v.addMethod(MethodProvider.getMethod("<external_taint>(...):LPCSTR", v.getLang()));
			} else if (v.getLang() == LANGUAGE.OBJECTIVE_C) {
				v.addMethod(MethodProvider.getMethod("<AppScan>.getClass(char*):objc_class*", v.getLang()));
			} else if (v.getLang() == LANGUAGE.PHP) {
				v.addMethod(MethodProvider.getMethod("<external_taint>(...):___Php.String", v.getLang()));
			} else {
				v.addMethod(MethodProvider.getMethod("<external_taint>(...):String", v.getLang()));
			}
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		} catch (VDBException e) {
			throw new VDBGeneralException(e);
		}
		return CacheProvider.getCache(v.getLang(), BUCKET.FACTORY).getVdbFromVdb(v);
	}

	/**
	 * Gets the VDB for the method id from the bucket passed in
	 * 
	 * @param b
	 * @param m
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getVdb(BUCKET b, Method m) throws VDBGeneralException {
		return getVdb(b, m.getLang(),m.getMethodId());
	}

	/**
	 * Returns the VDB read from a File, null will be returned if the file does
	 * not exist or cannot be read
	 * 
	 * @param f
	 * @return
	 */
	public static Vdb getVdb(File f) {
		// Returns null when the file is missing or fails to parse. Parse errors are logged here
		// rather than thrown.
		if (f.exists()) {
			try {
				VdbReader r = new VdbReader(new FileInputStream(f));
				r.parse();
				return r.getVdb();
			}catch (VDBGeneralException e){
				e.logException();
				return null;
			} catch (FileNotFoundException e) { // Shouldn't happen since we check the file exists.
				CommonCore.getLogManager().log(new Message(e));
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Gets the VDB by package name from one of the buckets assigned, falling
	 * back to the non-class functions
	 * 
	 * @param b
	 * @param lang
	 * @param pack
	 * @return
	 * @throws VDBGeneralException
	 */
	public static Vdb getVdb(BUCKET b, LANGUAGE lang, String pack) throws VDBGeneralException {
		Vdb ret = null;
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getPackageVdb(pack);
		}
		ret = getCache(b, lang).getVdb(pack);
		if (ret == null) {
			ret = getCache(b, lang).getClassVdb(pack);
		}
		// If pack names no package, it is looked up as a non-class function name. A match is
		// wrapped in a new one-method Vdb. If there is no match, the whole non-class-functions Vdb
		// is returned unchanged.
		if (ret == null) {
			ret = getCache(b, lang).getNonClassFuncsVdb();
			if (ret != null && ret.getMethod(pack) != null) {
				Vdb ncf = new Vdb(ret.getLang());
				try {
					ncf.addMethod(ret.getMethod(pack));
				} catch (BadMarkupException e) {
					throw new VDBGeneralException(e);
				}
				return ncf;
			}
		}
		return ret;
	}

	/**
	 * Returns a Set of all the package names in a bucket
	 * 
	 * @param lang
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getPackages(LANGUAGE lang) throws VDBException {
		return getPackages(lang, BUCKET.FACTORY);
	}

	/**
	 * Returns a Set of all the package names in a bucket
	 * 
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getPackages(LANGUAGE lang, BUCKET b) throws VDBException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getPackages();
		}
		return getCache(b, lang).getPackageList();
	}

	/**
	 * Returns all the VDBs of a bucket for all languages
	 * 
	 * @throws VDBException
	 */
	public static HashMap<String, Vdb> getVdbs(BUCKET b) throws VDBException {
		HashMap<String, Vdb> ret = new HashMap<String, Vdb>();
		for (LANGUAGE l : LANGUAGE.values()) {
			// Maps are merged by name across languages in LANGUAGE.values() order. A name present
			// in several languages keeps the Vdb from the later language.
			ret.putAll(getVdbs(l, b));
		}
		return ret;
	}

	/**
	 * Returns a list of all the VDBs
	 * 
	 * @param l
	 * @throws VDBException
	 */
	public static HashMap<String, Vdb> getVdbs(LANGUAGE l, BUCKET b) throws VDBException {
		return getCache(b, l).getVdbs();
	}

	/**
	 * Returns the set of classes
	 * 
	 * @param lang
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getClasses(LANGUAGE lang) throws VDBException {
		return getClasses(lang, BUCKET.FACTORY);
	}

	/**
	 * Returns the set of classes
	 * 
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getClasses(LANGUAGE lang, BUCKET b) throws VDBException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getClasses();
		}
		return getCache(b, lang).getClasses();
	}

	/**
	 * Returns a list of method signatures for all methods
	 * 
	 * @param lang
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getMethods(LANGUAGE lang) throws VDBException {
		return getMethods(lang, BUCKET.FACTORY);
	}

	/**
	 * Returns a list of method signatures for all methods
	 * 
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBException
	 */
	@SuppressSecurityTrace
	public static Set<String> getMethods(LANGUAGE lang, BUCKET b) throws VDBException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getMethods();
		}
		return getCache(b, lang).getMethods();
	}

	/**
	 * Returns a list of all non-class methods corresponding to no specific
	 * package
	 * 
	 * @param lang
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getNonClassFunctions(LANGUAGE lang) throws VDBException {
		// This always reads the factory cache, even in REST mode.
		return CacheProvider.getCache(lang, BUCKET.FACTORY).getNonClassFunctionsList();
	}

	/**
	 * Returns a list of all non-class methods corresponding to no specific
	 * package
	 * 
	 * @param lang
	 * @param b
	 * @return
	 * @throws VDBException
	 */
	public static Set<String> getNonClassFunctions(LANGUAGE lang, BUCKET b) throws VDBException {
		if (getInstance().m_is_rest) {
			return getRestClient(b, lang).getNonClassMethods();
		}
		return getCache(b, lang).getNonClassFunctionsList();
	}

	/**
	 * Builds a VDB from a signature log file
	 * 
	 * @param lang
	 * @param rules_wizard_file
	 * @throws VDBGeneralException
	 */
	public static Vdb getVdbFromSignatureLog(LANGUAGE lang, File rules_wizard_file) throws VDBGeneralException {
		// The local factory cache is used even in REST mode.
		return CacheProvider.getCache(lang, BUCKET.FACTORY).getVdbFromSignatureLog(rules_wizard_file);
	}

	/**
	 * Returns the VDB in XML
	 * 
	 * @param b
	 * @param lang
	 * @param ret
	 * @throws VDBGeneralException
	 */
	public static String getVdbXml(BUCKET b, LANGUAGE lang, Vdb ret) throws VDBGeneralException {
		// The local cache is used even in REST mode.
		return getCache(b, lang).getVdbXml(ret);
	}

	/**
	 * The signature is resolved to a method and expanded through the factory bucket. The result is
	 * null when the signature resolves to no method.
	 */
	public static Vdb getMethod(Language.LANGUAGE lang, String signature) throws VDBException {
		Vdb v = new Vdb(lang);
		Method m = MethodProvider.getMethod(signature, lang);
		v.addMethod(m);
		if (m != null) {
			if (getInstance().m_is_rest) {
				return getRestClient(BUCKET.FACTORY, lang).getVdbFromVdb(v);
			}
			return getCache(BUCKET.FACTORY, lang).getVdbFromVdb(v);
		}
		return null;
	}

	public static Method getFirstMethod(Language.LANGUAGE lang, String signature) throws VDBException {
		Vdb r = getMethod(lang, signature);
		// Only the method stored under the same signature in the expanded Vdb is returned.
		if (r != null && r.getMethod(signature) != null) {
			return r.getMethod(signature);
		}
		return null;
	}

	public static boolean isTaintType(String arg) throws VDBException {
		// Numbers count as taintable here, unlike in isTaintPossibleArgs. Only boolean, date/time
		// and void types are excluded.
		return !isBoolean(arg) && !isTimeDateType(arg) && !isVoid(arg);
	}

	public static String getParameterString(Method m) throws VDBException {
		// A method with no arguments, or with only boolean and numeric ones, gives null.
		if (isTaintPossibleArgs(m)) {
			return "default";
		}
		return null;
	}

	public static boolean isTaintPossibleArgs(Method m) throws VDBException {
		// Returns true on the first argument whose simple type is neither boolean nor number. A
		// method with no arguments gives false.
		for (String arg : m.getArgs()) {
			if (!isBoolean(m.getSimpleArg(arg)) && !isNumber(m.getSimpleArg(arg))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTaintPossibleReturn(Method m) throws VDBException {
		// Unlike the argument check, void is also excluded for the return type.
		if (!isBoolean(m.getSimpleReturn()) && !isNumber(m.getSimpleReturn()) && !isVoid(m.getSimpleReturn())) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the return type or the parameter types can be tainted.
	 * 
	 * @param m
	 * @return
	 * @throws VDBException
	 */
	public static boolean isTaintPossible(Method m) throws VDBException {
		if (isTaintPossibleArgs(m)) {
			return true;
		}
		if (isTaintPossibleReturn(m)) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isString(String arg) throws VDBException {
		if (getInstance().m_string_types == null) {
			getInstance().m_string_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "string.types"),
						getInstance().m_string_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		// The argument is lowercased to match the lowercased keys loaded from the file. The other
		// type checks follow the same rule.
		if (getInstance().m_string_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isNumber(String arg) throws VDBException {
		if (getInstance().m_number_types == null) {
			getInstance().m_number_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "number.types"),
						getInstance().m_number_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_number_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isBoolean(String arg) throws VDBException {
		if (getInstance().m_boolean_types == null) {
			getInstance().m_boolean_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "boolean.types"),
						getInstance().m_boolean_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_boolean_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isUrl(String arg) throws VDBException {
		if (getInstance().m_url_types == null) {
			getInstance().m_url_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "url.types"),
						getInstance().m_url_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_url_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isVoid(String arg) throws VDBException {
		if (getInstance().m_void_types == null) {
			getInstance().m_void_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "void.types"),
						getInstance().m_void_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_void_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isTimeDateType(String arg) throws VDBException {
		if (getInstance().m_time_date_types == null) {
			getInstance().m_time_date_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "time.date.types"),
						getInstance().m_time_date_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_time_date_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isByteType(String arg) throws VDBException {
		if (getInstance().m_byte_types == null) {
			getInstance().m_byte_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "byte.types"),
						getInstance().m_byte_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_byte_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isObjectType(String arg) throws VDBException {
		if (getInstance().m_object_types == null) {
			getInstance().m_object_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "object.types"),
						getInstance().m_object_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_object_types.containsKey(arg.toLowerCase().toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isCharToRemove(String arg) throws VDBException {
		if (getInstance().m_char_to_remove_types == null) {
			getInstance().m_char_to_remove_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "char.to.remove.types"),
						getInstance().m_char_to_remove_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_char_to_remove_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isThreadType(String arg) throws VDBException {
		if (getInstance().m_thread_types == null) {
			getInstance().m_thread_types = new HashMap<String, String>();

			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "thread.types"),
						getInstance().m_thread_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}

		if (getInstance().m_thread_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isListType(String arg) throws VDBException {
		if (getInstance().m_list_types == null) {
			getInstance().m_list_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "list.types"),
						getInstance().m_list_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_list_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized boolean isGetterType(Method m) throws VDBException {
		if (getInstance().m_getter_types == null) {
			getInstance().m_getter_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "getter.types"),
						getInstance().m_getter_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		// This is a prefix match against the method name. Keys are lowercased, so a file entry
		// "get" matches both "getName" and "getaway", while an entry "Get" only matches lowercase
		// names.
		for (String type : getInstance().m_getter_types.keySet()) {
			if (m.getMethodName().startsWith(type)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean isSetterType(Method m) throws VDBException {
		if (getInstance().m_setter_types == null) {
			getInstance().m_setter_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "setter.types"),
						getInstance().m_setter_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		for (String type : getInstance().m_setter_types.keySet()) {
			if (m.getMethodName().startsWith(type)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean isStreamType(String arg) throws VDBException {
		if (getInstance().m_stream_types == null) {
			getInstance().m_stream_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "stream.types"),
						getInstance().m_stream_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		if (getInstance().m_stream_types.containsKey(arg.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static synchronized Set<String> getStringsToRemove() throws VDBException {
		if (getInstance().m_string_to_remove_types == null) {
			getInstance().m_string_to_remove_types = new HashMap<String, String>();
			try {
				copyFileToHash(new File(CommonCore.getDirectoryLocator().getVdb(), "string.to.remove.types"),
						getInstance().m_string_to_remove_types);
			} catch (IOException e) {
				throw new VDBException(e);
			}
		}
		// This returns the key-set view of the cached map, so removing from it also removes
		// entries from the cache.
		return getInstance().m_string_to_remove_types.keySet();
	}

	private static void copyFileToHash(File f, HashMap<String, String> map) throws IOException {
		if (f.exists()) {
			BufferedReader br = null;
			try {

				br = new BufferedReader(new FileReader(f));
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					// Key and value are both the lowercased line, so lines differing only in case
					// collapse into one entry.
					map.put(line.toLowerCase(), line.toLowerCase());
				}
			} finally {
				if (br != null) {
					br.close();
				}
			}
		}
	}
}
