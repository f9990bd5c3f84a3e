package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.exclude.Loader;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Per-language exclusion lists. Each list is built lazily on first request by merging loader data
 * with bundled manual lists. Subclasses choose which kinds apply.
 */
public abstract class BaseExclusion{
	private HashMap<String, String> m_packages;
	private ArrayList<String> m_classes;
	private ArrayList<String> m_methods;
	private ArrayList<String> m_nonclassfunctions;
	private HashMap<String, Integer> m_exclude_auto;
	private Loader m_loader;
	private HashMap<String, Boolean> m_pacage_excluded = new HashMap<String, Boolean>();
	/**
	 * User lists (from a scan's settings). They are kept apart from the lists that save writes,
	 * and an include wins over any exclude: user, loaded or manual.
	 */
	private ArrayList<String> m_package_includes = new ArrayList<String>();
	private ArrayList<String> m_package_excludes = new ArrayList<String>();
	private ArrayList<String> m_class_includes = new ArrayList<String>();
	private ArrayList<String> m_class_excludes = new ArrayList<String>();
	private ArrayList<String> m_method_includes = new ArrayList<String>();
	private ArrayList<String> m_method_excludes = new ArrayList<String>();

	public BaseExclusion() throws ExclusionException{
	    VdbProvider.setRestMode(false);
	}

	/**
	 * Drops the cached lists and the loader and deletes the file, so the next access reloads from
	 * the VDB. Cached package answers in m_pacage_excluded are kept.
	 */
	public void reset(){
		m_packages = null;
		m_classes = null;
		m_methods = null;
		m_nonclassfunctions = null;
		m_loader = null;
		getFile().delete();
	}
	
	@SuppressSecurityTrace
	protected ArrayList<String> getManualList(String type) throws ExclusionException{
		ArrayList<String> ret = new ArrayList<String>();
		InputStream in = getClass().getResourceAsStream("/" + getExclusionLanguage().toVdbString() + ".manual." + type + ".exclusions");
		if(in != null){
			BufferedReader reader = null;
			String line = null;
			try {
				// Decoded with the platform default charset.
				reader = new BufferedReader(new InputStreamReader(in));
				while ((line = reader.readLine()) != null) {
					ret.add(line);
				}
			} catch (IOException e) {
				throw new ExclusionException(e);
			}finally{
				IOUtil.close(reader);
			}
		}
		return ret;
	}
	
	
	public abstract LANGUAGE getExclusionLanguage();
	
	public abstract boolean hasPackages();
	
	public abstract boolean hasClasses();
	
	public abstract boolean hasMethods();

	public void save() throws ExclusionException{
		ExclusionWriter w = new ExclusionWriter();
		w.writeExclusion(this);
	}
	
	public File getFile(){
		return new File(CommonCore.getDirectoryLocator().getConfig(), getExclusionLanguage().toVdbString().toLowerCase() + ".exclusions");
	}
	
	public boolean isExcluded(String signature) throws ExclusionException {
		// User class lists apply to the exact name; an include wins.
		if(m_class_includes.contains(signature)) return false;
		if(m_class_excludes.contains(signature)) return true;
		if(isPackageExcluded(signature)) return true;
		return false;
	}
	
	/**
	 * Answers are cached per input. Any character prefix that is a listed package counts, so
	 * "com.foo" excludes "com.foobar" as well as "com.foo.x".
	 */
	public boolean isPackageExcluded(String pack) throws ExclusionException {
		if(m_pacage_excluded.containsKey(pack)) return m_pacage_excluded.get(pack);
		
		// User package includes and excludes match by prefix too; an include wins.
		if(startsWithAny(m_package_includes, pack) || startsWithAny(m_package_excludes, pack)){
			m_pacage_excluded.put(pack, !startsWithAny(m_package_includes, pack));
			return m_pacage_excluded.get(pack);
		}
		
		StringBuilder str = new StringBuilder();
		for(char c: pack.toCharArray()){
			str.append(c);
			if(getPackages().containsKey(str.toString())){
				m_pacage_excluded.put(pack, true);
				return true;
			}
		}
		m_pacage_excluded.put(pack, false);
		return false;
	}
	
	/**
	 * A class is excluded by a package prefix or by an exact match in the class list.
	 */
	public boolean isClassExcluded(String c) throws ExclusionException {
		// A user include of the class or of a package holding it wins over every exclude.
		if(m_class_includes.contains(c) || startsWithAny(m_package_includes, c)) return false;
		if(m_class_excludes.contains(c)) return true;
		if(isPackageExcluded(c)) return true;
		
		for (String str : getClasses()) {
			if(c.equals(str)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Exact, case-sensitive match only.
	 */
	public boolean isMethodExcluded(String method) throws ExclusionException {
		// A user include wins over every exclude.
		if(m_method_includes.contains(method)) return false;
		if(m_method_excludes.contains(method)) return true;
		for(String str: getMethods()){
			if(method.equals(str)){
				return true;
			}
		}
		return false;
	}
	
	@SuppressSecurityTrace
	public HashMap<String, String> getPackages() throws ExclusionException{
		if(m_packages == null){
			if(hasPackages()){
				m_packages = new HashMap<String, String>();
				ArrayList<String> temp = new ArrayList<String>();

				temp.addAll(getManualList("packages"));
				temp.addAll(getLoader().getPackages());
				
				Collections.sort(temp);
				for(String s: temp){
					boolean found = false;
					StringBuilder str = new StringBuilder();
					for(char c: s.toCharArray()){
						str.append(c);
						if(m_packages.get(str.toString()) != null){
							found = true;
							break;
						}
					}
					if(!found){
						m_packages.put(s, s);
					}
				}
			}
			else{
				m_packages = new HashMap<String, String>();
			}
		}
		return m_packages;
	}
	
	/**
	 * Loaded and manual entries, sorted; duplicates are kept.
	 */
	public ArrayList<String> getClasses() throws ExclusionException{
		if(m_classes == null){
			if(hasClasses()){
				m_classes = new ArrayList<String>();
				m_classes.addAll(getLoader().getClasses());
				m_classes.addAll(getManualList("classes"));
				Collections.sort(m_classes);
			}
			else{
				m_classes = new ArrayList<String>();
			}
		}
		return m_classes;
	}
	
	public ArrayList<String> getMethods() throws ExclusionException{
		if(m_methods == null){
			if(hasMethods()){
				m_methods = new ArrayList<String>();
				m_methods.addAll(getLoader().getMethods());
				m_methods.addAll(getManualList("methods"));

				Collections.sort(m_methods);
			}
			else{
				m_methods = new ArrayList<String>();
			}
		}
		return m_methods;
	}


	/**
	 * Built for every language, regardless of the has* flags.
	 */
	public ArrayList<String> getNonClassFunctions() throws ExclusionException {
		if(m_nonclassfunctions == null){
			m_nonclassfunctions = new ArrayList<String>();
			m_nonclassfunctions.addAll(getLoader().getNonClassFunctions());
			m_nonclassfunctions.addAll(getManualList("ncf"));
			
			Collections.sort(m_nonclassfunctions);
		}
		return m_nonclassfunctions;
	}
	
	/**
	 * Applies only to languages with packages. A plain startsWith, so "com.x" also matches
	 * "com.xyz". Null or empty package names are never excluded.
	 */
	public boolean isExcludedFromAutoMarkup(Method m) throws ExclusionException{
		if(hasPackages()){
			if(m.getPackageName() != null && m.getPackageName().length() > 0)
				for(String s: getAutoMarkupPackages().keySet()){
					if(m.getPackageName().startsWith(s)) return true;
				}
		}
		return false;
	}
	
	private HashMap<String, Integer> getAutoMarkupPackages() throws ExclusionException{
		if(m_exclude_auto == null) {
			m_exclude_auto = new HashMap<String, Integer>();
			// The values are markers; only the key set is read.
			for(String s: getManualList("auto.packages")){
				m_exclude_auto.put(s, 1);
			}
		}
		return m_exclude_auto;
	}
	
	/**
	 * Adds user package includes: packages starting with one of these are never excluded.
	 * @param packages package names; empty entries are skipped
	 */
	public void addPackageIncludes(List<String> packages){
		addUserEntries(m_package_includes, packages);
	}

	/**
	 * Adds user package excludes: packages starting with one of these are excluded unless included.
	 * @param packages package names; empty entries are skipped
	 */
	public void addPackageExcludes(List<String> packages){
		addUserEntries(m_package_excludes, packages);
	}

	/**
	 * Adds user class includes: these classes are never excluded.
	 * @param classes fully qualified class names; empty entries are skipped
	 */
	public void addClassIncludes(List<String> classes){
		addUserEntries(m_class_includes, classes);
	}

	/**
	 * Adds user class excludes: these classes are excluded unless included.
	 * @param classes fully qualified class names; empty entries are skipped
	 */
	public void addClassExcludes(List<String> classes){
		addUserEntries(m_class_excludes, classes);
	}

	/**
	 * Adds user method includes: these methods are never excluded.
	 * @param methods method signatures; empty entries are skipped
	 */
	public void addMethodIncludes(List<String> methods){
		addUserEntries(m_method_includes, methods);
	}

	/**
	 * Adds user method excludes: these methods are excluded unless included.
	 * @param methods method signatures; empty entries are skipped
	 */
	public void addMethodExcludes(List<String> methods){
		addUserEntries(m_method_excludes, methods);
	}

	private void addUserEntries(ArrayList<String> list, List<String> entries){
		for(String s: entries){
			if(s.trim().length() > 0) list.add(s.trim());
		}
		// Cached package answers may no longer hold.
		m_pacage_excluded.clear();
	}

	private static boolean startsWithAny(List<String> prefixes, String name){
		for(String s: prefixes){
			if(name.startsWith(s)) return true;
		}
		return false;
	}
	
	private Loader getLoader() throws ExclusionException{
		// Building the loader may query the VDB and write the file.
		if(m_loader == null) m_loader = new Loader(this);
		return m_loader;
	}
}
