/*
 * Stores a language's VDB data as XML files under a bucket and language directory tree, and keeps
 * dated audit copies and a rules file beside it. Saving splits a Vdb into one file per package and
 * one per class, plus a shared non-class-functions file, and merges each into any file already at
 * that path. Queries for methods, packages and classes go through a signature-to-file index per
 * bucket, which is built by walking the tree or read from a "vdb_cache.oz" file under the bucket
 * directory. The package and class indexes are derived from that signature index. Saving, deleting
 * and clearing in a bucket drop the indexes so that the next query rebuilds them; audit paths are
 * never indexed.
 */
package com.ibm.appscan.vdb.provider.data.file;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBConstants;
import com.ibm.appscan.vdb.misc.VDBEnums.BUCKET;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.data.DataProvider;
import com.ibm.appscan.vdb.provider.data.file.load.RuleReader;
import com.ibm.appscan.vdb.provider.data.file.load.VdbReader;
import com.ibm.appscan.vdb.provider.data.file.save.PropertyWriter;
import com.ibm.appscan.vdb.provider.data.file.save.RuleFileWriter;
import com.ibm.appscan.vdb.provider.data.file.save.VdbWriter;
import com.ibm.appscan.vdb.rule.Rule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores each package or class VDB as its own file under a per-bucket, per-language base
 * directory. Package, class and method-file indexes are built lazily once per bucket and dropped
 * when this provider saves or deletes in that bucket; changes made on disk by others are not
 * picked up.
 */
public class FileDataProvider extends DataProvider {
	/**
	 * Map containing Packages Map.
	 * Primary Key Importance: Bucket, Value Importance: Key: Package Name, Value: Path to package file
	 */
	private HashMap<BUCKET, HashMap<String, String>> m_packages;
	
	/**
	 * Map containing Classes Map.
	 * Primary Key Importance: Bucket, Value Importance: Class Name, Value: Path to package file
	 */
	private HashMap<BUCKET, HashMap<String, String>> m_classes;
	
	/**
	 * Map containing VDB Files Map.
	 * Primary Key Importance: Bucket, Value Importance: VDB Signature, Value: Path to VDB File
	 */
	private HashMap<BUCKET, HashMap<String, String>> m_vdb_files;

	/**
	 * The language passed to the superclass decides, through getLanguage(), both the directory
	 * that files live under and the language that the readers are set to.
	 */
	public FileDataProvider(LANGUAGE lang) {
		super(lang);
	}

	@Override
	public Vdb getVdb(BUCKET bucket, String package_name) throws VDBGeneralException {
		// The path is the bucket base directory plus the cleansed package directory and file name;
		// a missing file gives null, not an empty Vdb.
		return getVdbFromFile(new File(getBaseDir(bucket) + getPackageFileDir(package_name), getPackageFileName(package_name)));
	}

	@Override
	public Vdb getAuditVdb(Date d, BUCKET bucket, String package_name) throws VDBGeneralException {
		// Same lookup as getVdb, but under the audit tree for the date and bucket.
		return getVdbFromFile(new File(getAuditBaseDir(d, bucket) + getPackageFileDir(package_name), getPackageFileName(package_name)));
	}

	@Override
	public String getPackageFileDir(String package_name) {
		// The name first passes through the getPackageName hook, then through the superclass
		// mapping, then through cleanseName, so every character substitution and the 50-character
		// limit apply to the directory part as well.
		return cleanseName(super.getPackageFileDir(getPackageName(package_name)));
	}
	
	/**
	 * Returns its argument unchanged; subclasses can override it to map the name before the
	 * directory is derived.
	 */
	protected String getPackageName(String package_name){
		return package_name;
	}

	@Override
	public String getPackageFileName(String package_name) {
		String name = cleanseName(super.getPackageFileName(package_name));
		// The truncation in cleanseName happens before the extension is added, so a long name
		// gives 50 characters plus ".vdb", and a name that already ends in ".vdb" is not given a
		// second one.
		if (name.endsWith(".vdb")){
			return name;
		}
		else{
			return name + ".vdb";
		}
	}

	private Vdb getVdbFromFile(File f) throws VDBGeneralException {
		if (f.exists()) {
			VdbReader handler;
			try {
				handler = new VdbReader(new FileInputStream(f));
			} catch (FileNotFoundException e) {
				throw new VDBGeneralException(e);
			}
			// The language must be set before parse so that the parsed Vdb is built for this
			// provider's language.
			handler.setLanguage(getLanguage());
			handler.parse();
			return handler.getVdb();
		}
		return null;
	}

	@Override
	public void saveVdb(BUCKET bucket, Vdb v) throws VDBGeneralException {
		// packages
		Vdb save;
		// Each package is wrapped in its own single-package Vdb, so that getVdbId yields that
		// package's path. The private saveVdb then merges it with whatever the file already holds.
		for (VdbPackage p : v.getPackages()) {
			save = new Vdb(v.getLang());
			try {
				save.addPackage(p);
				this.saveVdb(save, new File(getBaseDir(bucket) + getPackageFileDir(save.getVdbId()), getPackageFileName(save.getVdbId())));
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}
		}

		// classes
		for (VdbClass c : v.getClassMap().values()) {
			save = new Vdb(v.getLang());
			try {
				save.addClassVdb(c);
				this.saveVdb(save, new File(getBaseDir(bucket) + getPackageFileDir(save.getVdbId()), getPackageFileName(save.getVdbId())));
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}
		}
		// functions
		save = getNonClassFuncsVdb(bucket);
		for (Method m : v.getNonClassFunctions().values()) {
			try {
				save.addMethod(m);
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}
		}
		if (save.getMethods().size() > 0) {
			this.saveVdb(save, new File(getBaseDir(bucket) + getNonClassFuncString()));
		}
		// The indexes are dropped only after every write, so that the next query sees the new
		// files and signatures.
		resetIndex(bucket);
	}

	/**
	 * Drops the bucket's method, package and class indexes and its "vdb_cache.oz", so the next
	 * query walks the tree again and sees what was saved or deleted.
	 */
	private void resetIndex(BUCKET b) {
		// Each map stays null until its first query, hence the checks.
		if (m_vdb_files != null) m_vdb_files.remove(b);
		if (m_packages != null) m_packages.remove(b);
		if (m_classes != null) m_classes.remove(b);
		// The cache file is deleted as well; otherwise getVdbFiles would reload the stale index
		// from it. A missing file just makes delete return false.
		new File(getBaseDir(b), "vdb_cache.oz").delete();
	}

	/**
	 * Maps characters to file-name-friendly text: '$' to "dol", '/' and '\' to the platform
	 * separator, '@' to "_at_", '+' to "_", '*' to "-star-", both '<' and '>' to "-", and '?' to
	 * "_quest_". For example, "java/util/Map$Entry" becomes "java/util/MapdolEntry" on Unix.
	 */
	private String cleanseName(String name) {
		StringBuilder ret = new StringBuilder();
		for (char c : name.toCharArray()) {
			switch (c) {
			case '$': {
				ret.append("dol");
				break;
			}
			case '/': {
				ret.append(File.separator);
				break;
			}
			case '\\': {
				ret.append(File.separator);
				break;
			}
			case '@': {
				ret.append("_at_");
				break;
			}
			case '+': {
				ret.append("_");
				break;
			}
			case '*': {
				ret.append("-star-");
				break;
			}
			case '<': {
				ret.append("-");
				break;
			}
			case '>': {
				ret.append("-");
				break;
			}
			case '?': {
				ret.append("_quest_");
				break;
			}
			default: {
				ret.append(c);
				break;
			}
			}
		}
		name = ret.toString();
		// The limit counts the expanded text, so names that agree in their first 50 cleansed
		// characters map to the same path.
		if (name.length() > 50) {
			name = name.substring(0, 50);
		}
		return name;
	}

	/**
	 * Saves the properties to the job's temporary vdb directory
	 * and writes the VDB to a language-named file there.
	 */
	@Override
	public void saveVdb(BUCKET bucket, Vdb v, String jobID) throws VDBGeneralException {
		// The job directory is temp + jobID + ".tmp" + "/vdb"; the properties go there before the
		// VDB file.
		File vdb_root = new File(CommonCore.getDirectoryLocator().getTemp() + File.separator + jobID + ".tmp" + File.separator + "vdb");

		try {
			saveProperties(vdb_root);
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}

		// The file name is the lower-cased language string with no extension. If the file exists,
		// it is merged like any other save.
		saveVdb(v, new File(vdb_root, getLanguage().toVdbString().toLowerCase()));
	}
	
	/**
	 * Write vdb to file.
	 *
	 * @param v VDB to save
	 * @param file file to save to
	 * @throws VDBGeneralException in case of IOException saving
	 */
	private void saveVdb(Vdb v, File file) throws VDBGeneralException {
		try {
			// An existing file is read and merged into v, then recreated empty, so the writer
			// outputs the combined content instead of losing earlier entries.
			if (file.exists()) {
				Vdb orig = VdbProvider.getVdb(file);
				v.merge(orig);
				file.delete();
				file.createNewFile();
			} else {
				// Parent directories are created first, since a new package path can be several
				// levels deep.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			VdbWriter writer = new VdbWriter(new FileOutputStream(file));
			writer.writeVdb(v);
		} catch (FileNotFoundException e) {
			throw new VDBGeneralException(e);
		} catch (IOException e) {
			throw new VDBGeneralException(e);
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}
	}
	
	@Override
	public void saveProperties() throws VDBGeneralException {
		try {
			// Without a job, the properties go to the configuration directory.
			saveProperties(new File(CommonCore.getDirectoryLocator().getConfig()));
		} catch (BadMarkupException e) {
			throw new VDBGeneralException(e);
		}
	}
	
	/**
	 * Write vdb properties to external file.
	 *
	 * @param directory directory to save properties file to
	 * @throws VDBGeneralException in case of IOException saving
	 * @throws BadMarkupException in case of malformed XML saving
	 */
	private void saveProperties(File directory) throws VDBGeneralException, BadMarkupException {
		PropertyWriter writer = new PropertyWriter(directory);
		writer.write();
	}

	@Override
	public void saveAuditVdb(Date d, BUCKET bucket, Vdb v) throws VDBGeneralException {
		// Unlike the bucket save, the whole Vdb goes into one file named after its id, and no
		// index is reset, because audit trees are never indexed.
		this.saveVdb(v, new File(getAuditBaseDir(d, bucket) + getPackageFileDir(v.getVdbId()), getPackageFileName(v.getVdbId())));
	}

	@Override
	public Vdb getNonClassFuncsVdb(BUCKET bucket) throws VDBGeneralException {
		return getNonClassFuncsVdb(new File(getBaseDir(bucket) + getNonClassFuncString()));
	}

	@Override
	public Vdb getAuditNonClassFuncsVdb(Date d, BUCKET bucket) throws VDBGeneralException {
		return getNonClassFuncsVdb(new File(getAuditBaseDir(d, bucket) + getNonClassFuncString()));
	}

	/**
	 * A missing file gives an empty Vdb of this language, so saveVdb and cycleFile can add methods
	 * to the result straight away.
	 */
	protected Vdb getNonClassFuncsVdb(File f) throws VDBGeneralException {
		if (f.exists()) {
			VdbReader handler;
			try {
				handler = new VdbReader(new FileInputStream(f));
			} catch (FileNotFoundException e) {
				throw new VDBGeneralException(e);
			}
			handler.setLanguage(getLanguage());
			handler.parse();
			return handler.getVdb();
		}
		return new Vdb(getLanguage());
	}

	@Override
	public boolean deletePackage(BUCKET bucket, String p) {
		// The indexes are reset and empty directories pruned only when a file was actually there
		// to delete.
		if (deletePackageFile(new File(getBaseDir(bucket) + getPackageFileDir(p), getPackageFileName(p)))) {
			resetIndex(bucket);
			cleanDir(new File(getBaseDir(bucket)));
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteAuditPackage(Date d, BUCKET bucket, VdbPackage p) {
		// Audit deletion only prunes directories; there is no index to reset.
		if (deletePackageFile(new File(getAuditBaseDir(d, bucket) + getPackageFileDir(p.getPackageName()), getPackageFileName(p)))) {
			cleanDir(new File(getAuditBaseDir(d, bucket)));
			return true;
		}
		return false;
	}

	/**
	 * Returns true whenever the file existed, whatever the result of delete.
	 */
	private boolean deletePackageFile(File f) {
		if (f.exists()) {
			f.delete();
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getPackages(BUCKET bucket) throws VDBException {
		return getPackagesMap(bucket).keySet();
	}

	/**
	 * Built from the signature index: each signature's package maps to that signature's file, and
	 * signatures with no package are skipped. When several signatures share a package, the last
	 * one iterated sets the path.
	 */
	private HashMap<String, String> getPackagesMap(BUCKET b) throws VDBException {
		if (m_packages == null) {
			m_packages = new HashMap<BUCKET, HashMap<String, String>>();
		}
		if (!m_packages.containsKey(b)) {
			m_packages.put(b, new HashMap<String, String>());
			String pack;
			for (String key : this.getVdbFiles(b).keySet()) {
				pack = Method.getPackage(key);
				if (pack != null && pack.length() > 0) {
					m_packages.get(b).put(pack, this.getVdbFiles(b).get(key));
				}
			}
		}
		return m_packages.get(b);
	}

	/**
	 * Returns its argument unchanged; subclasses may override it.
	 */
	protected String getSig(String sig) {
		return sig;
	}

	/**
	 * Lists the packages held by the .vdb files under the audit directory of the date and bucket.
	 */
	@Override
	public Set<String> getAuditPackages(Date d, BUCKET bucket) throws VDBException {
		// No index is used here; every .vdb file under the audit directory is parsed on each call.
		HashSet<String> packages = new HashSet<String>();
		for (Vdb v : getVdbs(new File(getAuditBaseDir(d, bucket)), new ArrayList<Vdb>())) {
			packages.addAll(v.getPackageMap().keySet());
		}
		return packages;
	}

	/** Collects the Vdbs of every readable .vdb file under the folder */
	private ArrayList<Vdb> getVdbs(File dir, ArrayList<Vdb> vdbs) {
		// Walks the tree depth-first and ignores files without a .vdb suffix. A qualifying file is
		// parsed once for the null test and again for the add.
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				getVdbs(f, vdbs);
			}
		} else if (dir.getName().endsWith(".vdb") && VdbProvider.getVdb(dir) != null) {
			vdbs.add(VdbProvider.getVdb(dir));
		}
		return vdbs;
	}

	@Override
	public Set<String> getClasses(BUCKET bucket) throws VDBException {
		return getClassesMap(bucket).keySet();
	}

	/**
	 * Same derivation as getPackagesMap, but through Method.getClass, so each class name maps to
	 * the file of the last signature seen for it.
	 */
	private HashMap<String, String> getClassesMap(BUCKET b) throws VDBException {
		if (m_classes == null) {
			m_classes = new HashMap<BUCKET, HashMap<String, String>>();
		}
		if (!m_classes.containsKey(b)) {
			m_classes.put(b, new HashMap<String, String>());
			String clazz;
			for (String key : this.getVdbFiles(b).keySet()) {
				clazz = Method.getClass(key);
				if (clazz != null && clazz.length() > 0) {
					m_classes.get(b).put(clazz, this.getVdbFiles(b).get(key));
				}
			}
		}
		return m_classes.get(b);
	}

	@Override
	public ArrayList<String> getClassesForPackage(BUCKET bucket, String package_name) throws VDBGeneralException {
		// A package with no file gives an empty list.
		Vdb v = this.getVdb(bucket, package_name);
		ArrayList<String> classes = new ArrayList<String>();
		if (v != null) {
			for (VdbClass c : v.getClassesVdb()) {
				classes.add(c.getClassName());
			}
			return classes;
		} else {
			return classes;
		}
	}

	@Override
	public ArrayList<String> getAuditClassesForPackage(Date d, BUCKET bucket, String package_name) throws VDBGeneralException {
		// Same as getClassesForPackage, read from the audit directory of the date and bucket.
		Vdb v = this.getAuditVdb(d, bucket, package_name);
		ArrayList<String> classes = new ArrayList<String>();
		if (v != null) {
			for (VdbClass c : v.getClassesVdb()) {
				classes.add(c.getClassName());
			}
		}
		return classes;
	}

	@Override
	public ArrayList<String> getMethodsForClass(BUCKET bucket, String package_name, String class_name) throws VDBGeneralException {
		// An empty list is returned when either the package file or the named class in it is
		// missing.
		Vdb v = this.getVdb(bucket, package_name);
		ArrayList<String> methods = new ArrayList<String>();
		if (v != null && v.getClassVdb(class_name) != null) {
			for (Method m : v.getClassVdb(class_name).getMethods()) {
				methods.add(m.getSignature());
			}
			return methods;
		} else {
			return methods;
		}
	}

	@Override
	public Set<String> getMethods(BUCKET bucket) throws VDBException {
		// The keys are signatures of marked-up methods only, as processVdbFile records them.
		return getVdbFiles(bucket).keySet();
	}

	/**
	 * Builds the bucket's signature-to-absolute-path index at most once per reset. When the cache
	 * file exists, each line "sig|path" is split on '|', and the third field is taken instead of
	 * the second when present. For example, "f(int)|./a/b.vdb" resolves "./a/b.vdb" under the base
	 * directory. Otherwise the tree is walked and the cache is written for later loads.
	 */
	private HashMap<String, String> getVdbFiles(BUCKET b) throws VDBException {
		if (m_vdb_files == null) {
			m_vdb_files = new HashMap<BUCKET, HashMap<String, String>>();
		}
		if (!m_vdb_files.containsKey(b)) {
			m_vdb_files.put(b, new HashMap<String, String>(300000));
			File cache = new File(getBaseDir(b), "vdb_cache.oz");
			if (cache.getParentFile().exists() && cache.exists()) {
				
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(cache)));
					String strLine;
					//Read File Line By Line
					while ((strLine = br.readLine()) != null) {
						String[] parts = strLine.split("\\|");
						// A line with three or more fields takes its path from the third field; a
						// line with two takes it from the second.
						if (parts.length > 2) {
							m_vdb_files.get(b).put(parts[0], getAbsolute(b, parts[2]));
						} else {
							m_vdb_files.get(b).put(parts[0], getAbsolute(b, parts[1]));
						}
					}
				} catch (IOException e) {
					throw new VDBException(e);
				} finally {
					IOUtil.close(br);
				}
			} else {
				// No cache yet: walk the whole bucket tree to fill the index, then persist it.
				m_vdb_files.put(b, new HashMap<String, String>());
				processVdbFile(b, new File(getBaseDir(b)));
				PrintWriter p = null;
				try {
					// The bucket directory may not exist yet, and the cache file needs it.
					cache.getParentFile().mkdirs();
					p = new PrintWriter(cache);
					for (String m : m_vdb_files.get(b).keySet()) {
						// Written as "signature|./relative/path", a two-field line, so the reader
						// takes parts[1]. Relative paths let the cache survive a moved base
						// directory.
						p.write(m + "|" + getRelativeDir(b, new File(m_vdb_files.get(b).get(m))));
						p.write(System.getProperty("line.separator"));
					}
				} catch (FileNotFoundException e) {
					throw new VDBException(e);
				}  finally {
					IOUtil.close(p);
				}
			}
		}
		return m_vdb_files.get(b);
	}

	/**
	 * Recurses into directories. For each path ending in ".vdb", it records every marked-up
	 * method's signature against the file's absolute path, and a later file with the same
	 * signature overwrites the earlier entry.
	 */
	private void processVdbFile(BUCKET b, File dir) throws VDBException {
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				processVdbFile(b, f);
			}
		}
		if (dir.getPath().endsWith(".vdb")) {
			Vdb v = VdbProvider.getVdb(dir);
			// An unreadable file gives null and adds nothing.
			for (Method m : (v == null) ? new ArrayList<Method>() : v.getMethods()) {
				if (m.isMarkedUp()) {
					this.m_vdb_files.get(b).put(m.getSignature(), dir.getAbsolutePath());
				}
			}
		}
	}

	private String getRelativeDir(BUCKET b, File f) {
		// Example: base /vdb/x/ and file /vdb/x/a/b.vdb give "./a/b.vdb". Separators are always
		// written as forward slashes, which every platform reads back.
		return "./" + new File(this.getBaseDir(b)).toURI().relativize(f.toURI()).getPath();
	}

	private String getAbsolute(BUCKET b, String file_path) throws VDBException {
		try {
			// Resolution goes through PathUtil.getSanitizedFile against the bucket base directory.
			// Backslashes from indexes written on Windows are read as separators. An IOException
			// becomes a VDBException.
			return PathUtil.getSanitizedFile(getBaseDir(b), file_path.replace('\\', '/')).getAbsolutePath();
		} catch (IOException e) {
			throw new VDBException(e);
		}
	}

	@Override
	public ArrayList<String> getAuditMethodsForClass(Date d, BUCKET bucket, String package_name, String class_name) throws VDBGeneralException {
		// Same as getMethodsForClass, read from the audit directory of the date and bucket.
		Vdb v = this.getAuditVdb(d, bucket, package_name);
		ArrayList<String> methods = new ArrayList<String>();
		if (v != null && v.getClassVdb(class_name) != null) {
			for (Method m : v.getClassVdb(class_name).getMethods()) {
				methods.add(m.getSignature());
			}
			return methods;
		} else {
			return methods;
		}
	}

	@Override
	public Set<String> getNonClassFunctions(BUCKET bucket) throws VDBGeneralException {
		// Collects the signatures of the bucket's non-class functions; a file with none gives an
		// empty set.
		Vdb v = getNonClassFuncsVdb(bucket);
		HashSet<String> methods = new HashSet<String>();
		if (v != null && v.getNonClassFunctions().size() > 0) {
			for (Method m : v.getNonClassFunctions().values()) {
				methods.add(m.getSignature());
			}
			return methods;
		} else {
			return methods;
		}
	}

	@Override
	public Set<String> getAuditNonClassFunctions(Date d, BUCKET bucket) throws VDBGeneralException {
		// Same as getNonClassFunctions, read from the audit directory.
		Vdb v = getAuditNonClassFuncsVdb(d, bucket);
		HashSet<String> methods = new HashSet<String>();
		if (v != null && v.getNonClassFunctions().size() > 0) {
			for (Method m : v.getNonClassFunctions().values()) {
				methods.add(m.getSignature());
			}
			return methods;
		} else {
			return methods;
		}
	}

	@Override
	public void deleteNonClassFuncs(BUCKET bucket) throws VDBGeneralException {
		// Only the file is removed; unlike deletePackage, the indexes and empty directories are
		// left as they are.
		deletePackageFile(new File(getBaseDir(bucket) + getNonClassFuncString()));
	}

	@Override
	public void deleteAuditNonClassFuncFile(Date d, BUCKET bucket) throws VDBGeneralException {
		deletePackageFile(new File(getAuditBaseDir(d, bucket) + getNonClassFuncString()));
	}

	protected String getBaseDir(BUCKET bucket) {
		// Layout: VDB root + lower-cased bucket + "/" + language string + "/". The trailing
		// separator lets callers append a relative directory by plain concatenation.
		return CommonCore.getDirectoryLocator().getVdb() + bucket.toString().toLowerCase() + File.separator + this.getLanguage().toVdbString() + File.separator;
	}

	private String getAuditBaseDir(Date d, BUCKET bucket) {
		// Layout: VDB root + "audit/" + language + "/" + formatted date + "/" + lower-cased bucket
		// + "/", which puts the bucket last, the reverse of getBaseDir.
		return CommonCore.getDirectoryLocator().getVdb() + "audit" + File.separator + this.getLanguage().toVdbString() + File.separator + VDBConstants.AUDIT_DATE_FORMAT.format(d) + File.separator
				+ bucket.toString().toLowerCase() + File.separator;
	}

	/**
	 * A directory is removed only if it is empty when checked, and the check comes before the
	 * recursion. For example, with base/a/b empty, one pass deletes b, but a stays, because it
	 * still held b when it was listed.
	 */
	private void cleanDir(File dir) {
		if (dir.isDirectory()) {
			if (dir.listFiles().length == 0) {
				dir.delete();
			} else {
				for (File f : dir.listFiles()) {
					cleanDir(f);
				}
			}
		}
	}

	private String getRuleDir() {
		// The rules for the whole language live in a single file: root + "rules/" + language +
		// "_rules.xml".
		return CommonCore.getDirectoryLocator().getVdb() + "rules" + File.separator + this.getLanguage().toVdbString() + "_rules.xml";
	}

	@Override
	public Collection<Rule> getRules() throws VDBGeneralException {
		return loadRules(new File(getRuleDir()));
	}

	/**
	 * A missing file, or a path not ending in "xml", gives an empty collection instead of an
	 * error.
	 */
	private Collection<Rule> loadRules(File f) throws VDBGeneralException {
		if (!f.exists()) {
			return new ArrayList<Rule>();
		} else if (!f.getPath().endsWith("xml")) {
			// skip over non xml files
			return new ArrayList<Rule>();
		} else {
			// read
			RuleReader rh = new RuleReader(f);
			rh.parse();
			return rh.getRules();
		}
	}

	@Override
	public void saveRules(Collection<Rule> rules) throws VDBGeneralException {
		saveRules(rules, new File(getRuleDir()));
	}

	/**
	 * This overload lets a caller write the rules to a file of its choosing.
	 */
	public void saveRules(Collection<Rule> rules, File rule_dir) throws VDBGeneralException {
		RuleFileWriter writer = new RuleFileWriter(rule_dir);
		writer.writeRules(rules);
	}

	@Override
	protected void clearBucket_(BUCKET b) throws VDBGeneralException {
		// The indexes and cache file are dropped first, and then the whole base tree, including
		// the base directory itself, is deleted.
		resetIndex(b);
		cleanFiles(new File(getBaseDir(b)));
	}

	/**
	 * Children are deleted before their directory, and the directory's own delete result is not
	 * checked. A file that will not delete is retried up to 10 times, with a one-second sleep
	 * after each failure, and then left in place without error. An interrupt during a sleep
	 * becomes a VDBGeneralException.
	 */
	private void cleanFiles(File dir) throws VDBGeneralException {
		if (dir.exists()) {
			if (dir.isDirectory() && dir.exists()) {
				for (File f : dir.listFiles()) {
					cleanFiles(f);
				}
				dir.delete();
			} else {
				if (!dir.delete()) {
					//try to delete 10 times... sleep 1000 for each delete
					for(int i=0;i<10;i++){
						if(!dir.delete()){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								throw new VDBGeneralException(e);
							}
						}
						else{
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * @return Map with key: package/class key: value for vDB in parameter bucket
	 */
	@Override
	public HashMap<String, Vdb> getVdbs(BUCKET b) throws VDBGeneralException {
		// Every file under the base directory is parsed with VdbReader, so a missing base
		// directory gives an empty map.
		HashMap<String, Vdb> vdbs = new HashMap<String, Vdb>();
		File base = new File(getBaseDir(b));
		if (base != null && base.exists()) {
			for (File f : base.listFiles()) {
				try {
					cycleFile(f, vdbs, b);
				} catch (BadMarkupException e) {
					throw new VDBGeneralException(e);
				}
			}
		}
		return vdbs;
	}

	/**
	 * Folds each file into the map: packages and classes are keyed by name, so the first file seen
	 * creates the entry and later files add their methods to it. Non-class functions collect under
	 * the key "nonClassFuncs".
	 */
	private void cycleFile(File d, HashMap<String, Vdb> vdbs, BUCKET b) throws VDBGeneralException, BadMarkupException {
		if (d.isDirectory()) {
			for (File f : d.listFiles()) {
				cycleFile(f, vdbs, b);
			}
		} else {
			VdbReader r;
			try {
				r = new VdbReader(new FileInputStream(d));
			} catch (FileNotFoundException e) {
				throw new VDBGeneralException(e);
			}
			r.parse();

			if (r.getVdb() != null) {
				//gather Packages
				for (VdbPackage p : r.getVdb().getPackages()) {
					if (!vdbs.containsKey(p.getPackageName())) {
						Vdb v = new Vdb(p.getLang());
						v.addPackage(p);
						vdbs.put(p.getPackageName(), v);
					} else {
						for (Method m : p.getMethods()) {
							vdbs.get(p.getPackageName()).addMethod(m);
						}
					}
				}

				//gather Classes
				for (VdbClass c : r.getVdb().getClassMap().values()) {
					if (!vdbs.containsKey(c.getClassName())) {
						Vdb v = new Vdb(c.getLang());
						v.addClassVdb(c);
						vdbs.put(c.getClassName(), v);
					} else {
						for (Method m : c.getMethods()) {
							vdbs.get(c.getClassName()).addMethod(m);
						}
					}
				}

				//Gather NonClassFunctions
				if (r.getVdb().getNonClassFunctions().values().size() > 0) {
					Vdb v = null;
					for (Method m : r.getVdb().getMethods()) {
						if (v == null) {
							// The entry is seeded once from the bucket's non-class file, and that
							// lookup returns an empty Vdb when the file is missing. Each later
							// method of the file is then added to the same Vdb.
							if (vdbs.get("nonClassFuncs") == null) {
								if (this.getNonClassFuncsVdb(b) != null) {
									vdbs.put("nonClassFuncs", this.getNonClassFuncsVdb(b));
								} else {
									v = new Vdb(m.getLang());
									vdbs.put("nonClassFuncs", v);
								}
							}
							v = vdbs.get("nonClassFuncs");
						}
						v.addMethod(m);
					}
				}
			}
		}
	}
}
