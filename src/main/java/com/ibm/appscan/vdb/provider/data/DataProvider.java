/*
 * Abstract storage contract for one language's VDB data. Subclasses implement getting, saving,
 * listing and deleting VDBs by bucket and package name, the Date-keyed audit variants of these,
 * and loading and saving rules. The concrete code here adds a guard that keeps clearBucket from
 * touching the FACTORY bucket. It also adds helpers that turn package names into relative
 * directories and .vdb file names, with "nonClassFuncs" handled specially.
 */
package com.ibm.appscan.vdb.provider.data;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.Rule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public abstract class DataProvider {
	private Language.LANGUAGE m_language;
	
	public DataProvider(Language.LANGUAGE lang){
		m_language = lang;
	}
	
	public Language.LANGUAGE getLanguage(){
		return m_language;
	}
	
	/**
	 * Loads a package's VDB by passing its package name to the subclass's getVdb.
	 */
	public Vdb loadVdb(VDBEnums.BUCKET bucket, VdbPackage p) throws VDBGeneralException{
		return getVdb(bucket, p.getPackageName());
	}
	
	public abstract Vdb getVdb(VDBEnums.BUCKET bucket, String pkg) throws VDBGeneralException;
	
	public abstract void saveVdb(VDBEnums.BUCKET bucket, Vdb vdb) throws VDBGeneralException;
	
	public abstract void saveVdb(VDBEnums.BUCKET bucket, Vdb vdb, String pkg) throws VDBGeneralException;

	public abstract void saveProperties() throws VDBGeneralException;
	
	public abstract Vdb getNonClassFuncsVdb(VDBEnums.BUCKET bucket) throws VDBGeneralException;
	
	public abstract boolean deletePackage(VDBEnums.BUCKET bucket, String pkg);
	
	public abstract void deleteNonClassFuncs(VDBEnums.BUCKET bucket) throws VDBGeneralException;
	
	public abstract Vdb getAuditVdb(Date date, VDBEnums.BUCKET bucket, String pkg) throws VDBGeneralException;
	
	public abstract void saveAuditVdb(Date date, VDBEnums.BUCKET bucket, Vdb vdb) throws VDBGeneralException;
	
	public abstract Vdb getAuditNonClassFuncsVdb(Date date, VDBEnums.BUCKET bucket) throws VDBGeneralException;
	
	public abstract boolean deleteAuditPackage(Date date, VDBEnums.BUCKET bucket, VdbPackage pkg);
	
	public abstract Set<String> getPackages(VDBEnums.BUCKET bucket)throws VDBException;
	
	public abstract Set<String> getAuditPackages(Date date, VDBEnums.BUCKET bucket) throws VDBException;
	
	public abstract ArrayList<String> getClassesForPackage(VDBEnums.BUCKET bucket, String pack) throws VDBGeneralException;

	public abstract ArrayList<String> getAuditClassesForPackage(Date date, VDBEnums.BUCKET bucket, String pack) throws VDBGeneralException;
	
	public abstract Set<String> getMethods(VDBEnums.BUCKET bucket) throws VDBException;
	
	public abstract Set<String> getClasses(VDBEnums.BUCKET bucket) throws VDBException;
	
	public abstract ArrayList<String> getMethodsForClass(VDBEnums.BUCKET bucket, String package_name, String class_name) throws VDBException;
	
	public abstract ArrayList<String> getAuditMethodsForClass(Date date, VDBEnums.BUCKET bucket, String package_name, String class_name) throws VDBException;
	
	public abstract Set<String> getNonClassFunctions(VDBEnums.BUCKET bucket) throws VDBException;
	
	public abstract Set<String> getAuditNonClassFunctions(Date date, VDBEnums.BUCKET bucket) throws VDBException;
	
	public abstract void deleteAuditNonClassFuncFile(Date date, VDBEnums.BUCKET bucket) throws VDBGeneralException;
	
	public abstract Collection<Rule> getRules() throws VDBGeneralException;
	
	public abstract void saveRules(Collection<Rule> rules) throws VDBGeneralException;
	
	protected abstract void clearBucket_(VDBEnums.BUCKET bucket) throws VDBGeneralException;
	
	/**
	 * The FACTORY bucket is never cleared; every other bucket is passed to the subclass's
	 * clearBucket_.
	 */
	public void clearBucket(VDBEnums.BUCKET bucket) throws VDBGeneralException{
		if(bucket != VDBEnums.BUCKET.FACTORY){
			clearBucket_(bucket);
		}
	}

	public String getPackageFileDir(VdbPackage p){
		return getPackageFileDir(p.getPackageName());
	}
	
	/**
	 * Sends the class name through the package path rule, so a class named a.b.C maps to a/b/C/
	 * where the separator is '/'.
	 */
	public String getClassDir(VdbClass c){
		return getPackageFileDir(c.getClassName());
	}
	
	/**
	 * Dots become the platform separator and a trailing separator is added, so "com.x.y" gives
	 * "com/x/y/" on '/' systems. "nonClassFuncs" maps to "." with no trailing separator. A null
	 * name throws NullPointerException at the equals call.
	 */
	public String getPackageFileDir(String package_name){
		if(package_name.equals("nonClassFuncs")){
			return ".";
		}
		StringBuilder s = new StringBuilder();
		s.append(package_name.replace('.', File.separatorChar));
		s.append(File.separatorChar);
		return s.toString();
	}
	
	public String getPackageFileName(VdbPackage p){
		return getPackageFileName(p.getPackageName());
	}
	
	/**
	 * "com.x" gives "com.x.vdb". The nonClassFuncs branch returns the same string the general rule
	 * would produce.
	 */
	public String getPackageFileName(String package_name){
		if(package_name.equals("nonClassFuncs")){
			return "nonClassFuncs.vdb";
		}
		return package_name + ".vdb";
	}
	
	/**
	 * Equals getPackageFileName("nonClassFuncs").
	 */
	public String getNonClassFuncString(){
		return "nonClassFuncs.vdb";
	}
	
	public abstract HashMap<String, Vdb> getVdbs(VDBEnums.BUCKET bucket) throws VDBGeneralException; 
}
