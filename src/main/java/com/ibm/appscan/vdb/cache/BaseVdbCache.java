package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

/**
 * 
 * VDBCache
 * A cache of vdb data for one language and bucket.
 */
public class BaseVdbCache {

	/** A hash of the vdb packages by package name */
	private HashMap<String,Vdb> m_vdb;
	/**
	 * Times come from System.currentTimeMillis and are used only to pick the least recently
	 * accessed entry to evict.
	 */
	private HashMap<String,Long> m_vdb_time; //keeps track of last access to package for purging
	
	/** A hash of the vdb classes by class name */
	private HashMap<String,Vdb> m_class_vdb;
	private HashMap<String,Long> m_class_vdb_time; //keeps track of last access to class for purging
	
	/** Provider of the vdb data */
	private MethodProvider m_method_provider;

	/** Non Class Functions VDB -- should only hold non class functions */
	private Vdb m_ncf;
	
	/**
	 * Size limits for the package map (50) and the class map (1000). A map is pruned only after
	 * its size exceeds its limit.
	 */
	private int max_size = 50;
	private int max_class_size = 1000;
	
	/** Current language */
	private Language.LANGUAGE m_lang;

	/** Current bucket */
	private VDBEnums.BUCKET m_bucket;
	
	/** Constructor */
	public BaseVdbCache(Language.LANGUAGE lang, VDBEnums.BUCKET b) {
		m_vdb = new HashMap<String,Vdb>();
		m_vdb_time = new HashMap<String,Long>();
		m_class_vdb = new HashMap<String,Vdb>();
		m_class_vdb_time = new HashMap<String,Long>();
		m_lang = lang;
		m_bucket = b;
	}
	
	/** Gets the language for this cache */
	protected Language.LANGUAGE getLanguage() {
		return m_lang;
	}
	
	/** Initializes the method provider */
	protected MethodProvider initializeMethodProvider() {
		return new MethodProvider(getLanguage(), m_bucket);
	}
	
	/** Gets the method provider, creating it on first use */
	public synchronized MethodProvider getMethodProvider() {
		if( m_method_provider == null ) {
			m_method_provider = initializeMethodProvider();
		}
		return m_method_provider;
	}
	
	/** Get a VDB file for the specified package */
	public Vdb getVdb(String package_name) throws VDBGeneralException {
		// A null result is not cached, so a missing package is asked of the provider again on
		// every call.
		if( !m_vdb.containsKey(package_name) ) {
			try {
				Vdb v = this.getMethodProvider().getVdb(package_name);
				if( v != null) {
				    m_vdb.put(package_name, v);
					m_vdb_time.put(package_name, System.currentTimeMillis());
				}
			} catch( VDBGeneralException e ) {
				// Only checked VDBGeneralException is wrapped. The new exception carries the
				// original as its cause.
				throw new VDBGeneralException(e);
			}
		}
		// Cache hits also refresh the access time, so eviction goes by last use rather than by
		// load time.
		if (m_vdb_time.containsKey(package_name)) {
			//reset this packages last access
			m_vdb_time.put(package_name, System.currentTimeMillis());
		}
		// Pruning runs after the time refresh, so the entry just requested is among the newest and
		// is not normally the one evicted.
		pruneCache();
		if (m_vdb.get(package_name) != null) {
			return m_vdb.get(package_name);
		}
		// When no package vdb exists, the same name is tried as a class name, and the result is
		// held in the class map.
		return getClassVdb(package_name);
	}
	/** Get a VDB file for the specified class */
	public Vdb getClassVdb(String class_name) throws VDBGeneralException {
		if( !m_class_vdb.containsKey(class_name) ) {
			try {
				Vdb v = this.getMethodProvider().getVdb(class_name);
				if( v != null) {
				    m_class_vdb.put(class_name, v);
				    m_class_vdb_time.put(class_name, System.currentTimeMillis());
				}
			} catch( VDBGeneralException e ) {
				throw new VDBGeneralException(e);
			}
		}
		if (m_class_vdb.containsKey(class_name)) {
			//reset this packages last access
			m_class_vdb_time.put(class_name, System.currentTimeMillis());
		}
		pruneCache();
		return m_class_vdb.get(class_name);
	}
	
	/** Removes the least recently used entry from a cache that has grown past its limit */
	private void pruneCache(){
		String pack_name_to_prune = "";
		String class_name_to_prune = "";
		// Starting at Long.MAX_VALUE makes the first timestamp seen always become the candidate.
		long current_oldest = Long.MAX_VALUE;
		if(this.m_vdb.keySet().size() > max_size){
			for(String package_name : m_vdb_time.keySet()){
				if(m_vdb_time.get(package_name) < current_oldest) {
					pack_name_to_prune = package_name;
					current_oldest = m_vdb_time.get(package_name);
				}
			}
			pruneCache(pack_name_to_prune);
		}
		if(this.m_class_vdb.keySet().size() > max_class_size){
			// Reset so the class scan does not reuse the oldest time found among packages.
			current_oldest = Long.MAX_VALUE;
			for(String class_name : m_class_vdb_time.keySet()){
				if(m_class_vdb_time.get(class_name) < current_oldest) {
					class_name_to_prune = class_name;
					current_oldest = m_class_vdb_time.get(class_name);
				}
			}
			pruneClassCache(class_name_to_prune);
		}
	}
	
	/**
	 * Removes the package only from memory; no file is touched.
	 */
	public void pruneCache(String package_name){
		m_vdb.remove(package_name);
		m_vdb_time.remove(package_name);
	}

	public void pruneClassCache(String class_name){
		m_class_vdb.remove(class_name);
		m_class_vdb_time.remove(class_name);
	}
	/**
	 * Clears the package and class lists
	 */
	public void clearLists() {
		// Also drops the cached non-class-function vdb, so the next getNonClassFuncsVdb reloads it
		// from the provider.
		m_ncf = null;
		m_vdb.clear();
		m_vdb_time.clear();
		m_class_vdb.clear();
		m_class_vdb_time.clear();
	}
	
	/** Returns the packages for this vdb type separated by a # */
	public synchronized String getPackages() throws VDBException {
		// 10000 is only the starting capacity; the buffer grows as needed.
		StringBuffer packages = new StringBuffer(10000);
		for( String pack : this.getPackageList() ) {
			packages.append(pack);
			packages.append("#");
		}
		// Drops the trailing '#'; an empty package set gives "".
		if( packages.length() > 0 ) packages.deleteCharAt(packages.length()-1);
		return packages.toString();
	}

	public Set<String> getPackageList() throws VDBException {
        return getMethodProvider().getPackages();
	}

	/** Get a list of classes for a package */
	public String getClassesForPackage(String package_name) throws VDBException {
		StringBuffer classes = new StringBuffer(10000);
		for( String c : this.getMethodProvider().getClassesForPackage(package_name) ) {
			classes.append(c);
			classes.append("#");
		}
		if( classes.length() > 0 ) classes.deleteCharAt(classes.length()-1);
		return classes.toString();
	}
	
	/** Returns the classes for this vdb type */
	public Set<String> getClasses() throws VDBException {
        return getMethodProvider().getClasses();
	}
	

	/** Gets the list of methods */
	public Set<String> getMethods() throws VDBException {
        return getMethodProvider().getMethods();
	}
	
	/** Gets the list of non class functions */
	public Set<String> getNonClassFunctionsList() throws VDBException {
        return getMethodProvider().getNonClassFunctions();
	}
	
	/** Get a list of methods for a class */
	public String getMethodsForClass(String package_name, String class_name) throws VDBException {
		StringBuffer methods = new StringBuffer(10000);
		for( String c : this.getMethodProvider().getMethodsForClass(package_name, class_name) ) {
			methods.append(c);
			methods.append("#");
		}
		if( methods.length() > 0 ) methods.deleteCharAt(methods.length()-1);
		return methods.toString();
	}
	
	public String getNonClassFunctions() throws VDBException {
		StringBuffer methods = new StringBuffer(10000);
		for( String c : this.getMethodProvider().getNonClassFunctions() ) {
			methods.append(c);
			methods.append("#");
		}
		if( methods.length() > 0 ) methods.deleteCharAt(methods.length()-1);
		return methods.toString();
	}

	/** Get the vdb of non class functions */
	public Vdb getNonClassFuncsVdb() throws VDBGeneralException {
		// Only a non-null result is cached; a null result is fetched again on the next call.
		if( m_ncf == null ) {
			m_ncf = getMethodProvider().getNonClassFuncsVdb();
		}
		return m_ncf;
	}

	/**
	 * DoubleCheckCache overrides addVdb, while addNonAuditVdb always goes straight to saveVdb.
	 */
	public int addVdb(Vdb v) throws VDBGeneralException {
		return this.saveVdb(v);
	}

	public int addNonAuditVdb(Vdb v) throws VDBGeneralException {
		return this.saveVdb(v);
	}

	public Vdb getVdbFromSignatureLog(File f) throws VDBGeneralException {
		return this.getMethodProvider().getVdbFromSignatureLog(f);
	}

	/** 
	 * Save the VDB through the method provider and clear the cached lists.
	 * @param v - vdb to save
	 * @return - always 0
	 */
	public int saveVdb(Vdb v) throws VDBGeneralException {
		// count is never changed, so the return value is always 0.
		int count = 0;
		this.getMethodProvider().saveVdb(v);
		// Cached copies are dropped after the save so later reads load the saved content from the
		// provider.
		clearLists();
		pruneCache();
		return count;
	}
	
	/** Delete one method */
	public boolean deleteMethod(Method m) throws VDBGeneralException {
		// Non-class functions live only in the separate ncf vdb, so they are deleted there.
		if( m.isNcf() ) {
			return getNonClassFuncsVdb().deleteMethod(m);
		} else {
			boolean ret = false;
			Vdb v = null;
			String id = null;
			// A package name takes precedence over a class name, matching VdbArtifact.getClassId.
			// If both are empty, v stays null and the method returns false.
			if( m.getPackageName() != null && m.getPackageName().length() > 0 ) {
				v = getVdb(m.getPackageName());
				id = m.getPackageName();
			} else if( m.getClassName() != null && m.getClassName().length() > 0 ) {
				v = getClassVdb(m.getClassName());
				id = m.getClassName();
			}
			// vdb file not found
			if( v == null ) return false;
			if( v.deleteMethod(m) ) ret = true;
			// A vdb left with no methods has its file deleted under the same package or class id
			// used to look it up.
			if( v.getMethods().size() == 0 ) {
				VdbProvider.getDataProvider(getLanguage()).deletePackage(getMethodProvider().getBucket(), id); //delete Vdb file
			}
			return ret;
		}
	}

	/**
	 * Delete the package file for the one passed in
	 * */
	public void deletePackageFile(VdbPackage p) throws VDBGeneralException {
		getMethodProvider().deletePackage(p);
	}

	/**
	 * Delete the non class function file
	 * */
	public void deleteNonClassFuncFile() throws VDBGeneralException {
		getMethodProvider().deleteNcf();
	}
	
	/** Get the xml for a vdb file */
	public String getVdbXml(Vdb v) throws VDBGeneralException {
		return getMethodProvider().getVdbXml(v);
	}
	
	/** Get a vdb from another vdb's xml */
	public Vdb getVdbFromVdb(Vdb v) throws VDBGeneralException {
		try {
			return getMethodProvider().getVdbFromVdb(v);
		} catch( BadMarkupException e ) {
			throw new VDBGeneralException(e);
		}
	}
	
	/** Get the full list of vdbs -- be careful when using this method */
	public HashMap<String,Vdb> getVdbs() throws VDBException {
		return getMethodProvider().getVdbs(m_bucket);
	}
}
