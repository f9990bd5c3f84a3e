/*
 * Before a Vdb is added to this cache, removes each of its methods from two other caches chosen by
 * subclasses, then either saves those caches' changed vdbs or deletes their files once emptied.
 * Package vdbs and the non-class-function vdb are handled in turn. The add itself then goes
 * through BaseVdbCache.
 */
package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;

/**
 * DoubleCheckCache
 * A vdb cache that requires double checking on each add.
 *
 */
public abstract class DoubleCheckCache extends BaseVdbCache {

	/**
	 * @param lang - language of the cache
	 * @param b - bucket of the cache
	 */
	protected DoubleCheckCache(Language.LANGUAGE lang, VDBEnums.BUCKET b) {
		super(lang, b);
	}

	/**
	 * Removal must run before the save in super.addVdb; addNonAuditVdb and saveVdb are not
	 * overridden, so they skip this step.
	 */
	public int addVdb(Vdb v) throws VDBGeneralException {
		processPreAddVdb(v);
		return super.addVdb(v);
	}

	
	/** 
	 * Get the first BaseVdbCache 
	 */
	protected abstract BaseVdbCache getFirstVdbCache();
	
	/** 
	 * Get the second BaseVdbCache 
	 */
	protected abstract BaseVdbCache getSecondVdbCache();
	
	/** Removes the methods of the given vdb from the first and second caches */
	private void processPreAddVdb(Vdb v) throws VDBGeneralException {
		// Both caches are required: if either is null, nothing is removed from the other one
		// either.
		if( getFirstVdbCache() == null || getSecondVdbCache() == null ) return;
		
		//-----------------------------------------------------------------------------------------------
		// Package Files
		//-----------------------------------------------------------------------------------------------
		for( VdbPackage p : v.getPackageMap().values() ) {
			// getVdb falls back to a class-name lookup and may return null when the other cache
			// has no file for this name.
			Vdb f_vdb = getFirstVdbCache().getVdb(p.getPackageName());
			Vdb s_vdb = getSecondVdbCache().getVdb(p.getPackageName());
			for( VdbClass c : p.getClassMap().values() ) {
				for( Method m : c.getMethods() ) {
					if( f_vdb != null ) f_vdb.deleteMethod(m);
					if( s_vdb != null ) s_vdb.deleteMethod(m);
				}
			}
			if( f_vdb != null ) {
				// A package left with zero methods has its file deleted instead of saved; saveVdb
				// also clears that cache's in-memory lists.
				if( f_vdb.getPackage(p.getPackageName()).getMethods().size() == 0 ) {
					getFirstVdbCache().deletePackageFile(p);
				}
				else {
					getFirstVdbCache().saveVdb(f_vdb);
				}
			}

			if( s_vdb != null ) {
				if( s_vdb.getPackage(p.getPackageName()).getMethods().size() == 0 ) {
					getSecondVdbCache().deletePackageFile(p);
				}
				else {
					getSecondVdbCache().saveVdb(s_vdb);
				}
			}
		}
		//-----------------------------------------------------------------------------------------------
		// Non class functions
		//-----------------------------------------------------------------------------------------------
		if( v.getNonClassFunctions().size() > 0 ) {
			// Only checked when the incoming vdb has non-class functions, so an empty set leaves
			// the other caches untouched.
			Vdb f_vdb = getFirstVdbCache().getNonClassFuncsVdb();
			Vdb s_vdb = getSecondVdbCache().getNonClassFuncsVdb();
			for( Method m : v.getNonClassFunctions().values() ) {
				if( f_vdb != null ) f_vdb.deleteMethod(m);
				if( s_vdb != null ) s_vdb.deleteMethod(m);
			}
			if( f_vdb != null ) {
				if( f_vdb.getNonClassFunctions().size() == 0 ) {
					getFirstVdbCache().deleteNonClassFuncFile();
				}
				else {
					getFirstVdbCache().saveVdb(f_vdb);
				}
			}
			if( s_vdb != null ) {
				if( s_vdb.getNonClassFunctions().size() == 0 ) {
					getSecondVdbCache().deleteNonClassFuncFile();
				}
				else {
					getSecondVdbCache().saveVdb(s_vdb);
				}
			}
		}
	}
}
