/*
 * Keeps the MISSING bucket of one language and filters what is added to it: each incoming method,
 * class-bound or non-class, is kept only if neither the IGNORE nor the NEW cache of that language
 * holds a method with the same signature. getFilteredVdb builds that filtered copy, and addVdb
 * hands it to the parent, while both double-check hooks return null.
 */
package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

public class VdbMissingCache extends DoubleCheckCache 
{
	public VdbMissingCache(LANGUAGE lang, BUCKET bucket) 
	{
		super(lang, bucket);
	}
	
	@Override
	protected BaseVdbCache getFirstVdbCache() 
	{
		return null;
	}

	@Override
	protected BaseVdbCache getSecondVdbCache() 
	{
		return null;
	}

	@Override
	protected MethodProvider initializeMethodProvider() 
	{
		return new MethodProvider(getLanguage(), BUCKET.MISSING);
	}
	
	@Override
	public int addVdb(Vdb vdb) throws VDBGeneralException {
		return super.addVdb(getFilteredVdb(vdb));
	}
	
	private Vdb getFilteredVdb(Vdb vdb) throws VDBGeneralException{
		Vdb final_vdb = new Vdb(vdb.getLang());
		Vdb ignore;
		Vdb new_vdb;
		
		// Lookups are per package, and a null Vdb from either cache means that cache filters
		// nothing for this package.
		for (VdbPackage pkg : vdb.getPackageMap().values())
		{
			ignore = CacheProvider.getCache(vdb.getLang(), BUCKET.IGNORE).getVdb(pkg.getPackageName());
			new_vdb = CacheProvider.getCache(vdb.getLang(), BUCKET.NEW).getVdb(pkg.getPackageName());
			boolean add_method;
			for (VdbClass cls : pkg.getClassMap().values()) {
				for (Method method : cls.getMethods()) {

					add_method = true;

					if (ignore != null) {
						if (ignore.getMethod(method.getSignature()) != null) {
							add_method = false;
						}
					}

					// The NEW check runs only for methods that passed the IGNORE check, so a
					// signature held in both caches is dropped by IGNORE alone.
					if (add_method && new_vdb != null) {
						if (new_vdb.getMethod(method.getSignature()) != null) {
							add_method = false;
						}
					}

					if (add_method) {
						// A BadMarkupException stops the whole add and is rethrown wrapped.
						try {
							final_vdb.addMethod(method);
						} catch (BadMarkupException e) {
							throw new VDBGeneralException(e);
						}
					}
				}
			}
		}
		
		
		// Non-class functions are checked against the separate non-class-function Vdbs of both
		// caches; with none incoming, final_vdb holds only package methods.
		if (vdb.getNonClassFunctions().size() > 0)
		{
			ignore = CacheProvider.getCache(vdb.getLang(), BUCKET.IGNORE).getNonClassFuncsVdb();
			new_vdb = CacheProvider.getCache(vdb.getLang(), BUCKET.NEW).getNonClassFuncsVdb();
			
			for (Method method : vdb.getNonClassFunctions().values()) {
				boolean add_method = true;

				if (ignore != null)
					if (ignore.getMethod(method.getSignature()) != null)
						add_method = false;

				if (add_method && new_vdb != null)
					if (new_vdb.getMethod(method.getSignature()) != null)
						add_method = false;
				
				if (add_method)
					try {
						final_vdb.addMethod(method);
					} catch (BadMarkupException e) {
						throw new VDBGeneralException(e);
					}
			}
		
			return final_vdb;
		} else {
			return final_vdb;
		}
	}
}
