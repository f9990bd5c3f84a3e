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

import java.util.Date;

/**
 * Cache for the FACTORY bucket. Before storing an incoming vdb, addVdb records how its markup
 * differs from the factory copy in the audit BEFORE and AFTER providers.
 */
public class VdbFactoryCache extends BaseVdbCache 
{
	public VdbFactoryCache(LANGUAGE lang) 
	{
		super(lang, BUCKET.FACTORY);
	}

	@Override
	protected MethodProvider initializeMethodProvider() 
	{
		return new MethodProvider(getLanguage(), BUCKET.FACTORY);
	}

	@Override
	public int addVdb(Vdb vdb) throws VDBGeneralException {
		
		// The audit cache contains the methods that have changed since the previous run is stored in the following formats:
		// - Methods that were removed are saved as the original markup in the BEFORE provider
		// - Modified methods are saved with the before markup in the BEFORE provider, and the new markup in the AFTER provider
		// - New methods are saved in the AFTER provider
		
		Vdb currVdb;
		
		// Put prior markup and new markup in AUDIT cache
		
		Date date = new Date();
		
		for (VdbPackage pkg : vdb.getPackageMap().values())
		{
			Vdb new_vdb;
			try {
				new_vdb = CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).getVdb(pkg.getPackageName());
				currVdb = CacheProvider.getAuditCache(vdb.getLang()).getBeforeProvider(date).getVdb(pkg.getPackageName());
				Vdb afterVdb = CacheProvider.getAuditCache(vdb.getLang()).getAfterProvider(date).getVdb(pkg.getPackageName());
				// The audit cache may hold nothing yet for this package, so start from an empty
				// vdb in the package's language.
				if (currVdb == null)
					currVdb = new Vdb(pkg.getLang());
				if (afterVdb == null)
					afterVdb = new Vdb(pkg.getLang());	
				if (new_vdb == null)	// We don't have any factory-consumable data, but we do have vdb-consumable data. 
				{
					for (VdbClass cls : pkg.getClassMap().values()) {
						for (Method method : cls.getMethods()) {
							afterVdb.addMethod(method);
						}
					}
				} else {
					for (VdbClass cls : pkg.getClassMap().values()) {
						for (Method method : cls.getMethods()) {
							processNewMethod(method, new_vdb, currVdb, afterVdb);
						}
					}
				}
				// Only non-empty vdbs are saved, so a package with no recorded change leaves no
				// audit entry.
				if (currVdb.getMethods().size() > 0)
					CacheProvider.getAuditCache(vdb.getLang()).getBeforeProvider(date).saveVdb(currVdb);
				if (afterVdb.getMethods().size() > 0)
					CacheProvider.getAuditCache(vdb.getLang()).getAfterProvider(date).saveVdb(afterVdb);
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}
		}
		
		// Now for non-class functions
		if (vdb.getNonClassFunctions().size() > 0)
		{
			Vdb new_vdb = CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).getNonClassFuncsVdb();
			currVdb = CacheProvider.getAuditCache(vdb.getLang()).getBeforeProvider(date).getNonClassFuncsVdb();
			Vdb afterVdb = CacheProvider.getAuditCache(vdb.getLang()).getAfterProvider(date).getNonClassFuncsVdb();
			if (currVdb == null)
				currVdb = new Vdb(vdb.getLang());
			if (afterVdb == null)
				afterVdb = new Vdb(vdb.getLang());	
			for (Method method : vdb.getNonClassFunctions().values()) {
				try {
					if (new_vdb == null){ // We don't have any factory-consumable data, but we do have vdb-consumable data. 
						// With no factory data, only marked-up non-class functions are recorded.
						// The class-method branch above adds every method.
						if (method.isMarkedUp())
							afterVdb.addMethod(method);
					} else {
						processNewMethod(method, new_vdb, currVdb, afterVdb);
					}
				} catch (BadMarkupException e) {
					throw new VDBGeneralException(e);
				}
			}
			if (currVdb.getNonClassFunctions().size() > 0)
				CacheProvider.getAuditCache(vdb.getLang()).getBeforeProvider(date).saveVdb(currVdb);
			if (afterVdb.getNonClassFunctions().size() > 0)
				CacheProvider.getAuditCache(vdb.getLang()).getAfterProvider(date).saveVdb(afterVdb);
		}
		
		// Collects every incoming class method across all packages, so it grows with each package
		// handled by the loop below.
		Vdb purgedVdb = new Vdb((vdb.getLang()));
		
		// Replace the factory copies of the incoming methods with the incoming ones.
		
		for (VdbPackage pkg : vdb.getPackageMap().values())
		{
			// Null when the factory holds no package of this name; then there is nothing to delete
			// or save back.
			Vdb new_vdb = CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).getVdb(pkg.getPackageName());				
			// Move all methods to the purgedVdb and drop them from the stored factory package
			for (VdbClass cls : pkg.getClassMap().values())
				for (Method method : cls.getMethods())
					try {
						purgedVdb.addMethod(method);
						if (new_vdb != null)
							new_vdb.deleteMethod(method);
					} catch (BadMarkupException e) {
						// Markup errors are rethrown as VDBGeneralException, the only checked
						// exception addVdb declares.
						throw new VDBGeneralException(e);
					}
			if (new_vdb != null)
				CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).saveVdb(new_vdb);
			CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).addNonAuditVdb(purgedVdb);
		}
		
		// Same for non-class functions
		if (vdb.getNonClassFunctions().size() > 0)
		{
			Vdb ncf_new = CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).getNonClassFuncsVdb();
			Vdb merge_added = CacheProvider.getCache(vdb.getLang(), BUCKET.FACTORY).getNonClassFuncsVdb();
			
			if (ncf_new != null)
				for (Method method : vdb.getNonClassFunctions().values())
					try {
						ncf_new.deleteMethod(method.getSignature());
						merge_added.addMethod(method);
					} catch (BadMarkupException e) {
						throw new VDBGeneralException(e);
					}
		}
		
		// The audit records are written first. The base class then stores the vdb, and its result
		// is returned unchanged.
		return super.addVdb(vdb);
	}
	
	/**
	 * A marked-up incoming method always goes to AFTER. The factory copy goes to BEFORE only when
	 * it has markup. An unmarked incoming method is recorded only when the factory copy had
	 * markup, and is dropped when there is no factory copy.
	 */
	private void processNewMethod(Method method, Vdb new_vdb, Vdb before_vdb, Vdb after_vdb) throws BadMarkupException{
		Method factoryMethod = new_vdb.getMethod(method.getSignature());
		
		if (method.isMarkedUp())
		{
			if (factoryMethod == null) // We know nothing yet about that method. So remember the new markup in audit AFTER cache.
			{
				after_vdb.addMethod(method);
			} else if (factoryMethod.isMarkedUp()) // We already have markup -> remember changed markup in AUDIT cache
			{ 
				before_vdb.addMethod(factoryMethod);
				after_vdb.addMethod(method);
			} else // Factory has no markup yet, so we just provide new markup to AFTER provider.
			{ 
				after_vdb.addMethod(method);
			}
		} else {
			
			// Markup was removed: record the old markup as BEFORE and the markup-less method as AFTER
			
			if (factoryMethod != null && factoryMethod.isMarkedUp())
			{
				before_vdb.addMethod(factoryMethod);
				after_vdb.addMethod(method);
			}
		}
	}
}
