/*
 * Builds per-language exclusion lists lazily. Each getter merges a Loader's VDB-or-file data with
 * manual lists from the classpath, sorts the result and caches it until reset clears the caches
 * and deletes the exclusion file. Subclasses fix the language and which of packages, classes and
 * methods apply; a false flag yields an empty list without touching the Loader. Package checks use
 * prefix matching, while class and method checks use exact matching.
 */
package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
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
import java.util.Iterator;

/**
 * Handles the exclusion lists of packages, classes and functions for a language.
 * The lists come from the VDB (through the Loader) combined with the manual
 * lists found on the classpath.
 */
public abstract class BaseExclusion {
	
	private HashMap<String,String> m_packages;
	private ArrayList<String> m_classes;
	private ArrayList<String> m_methods;
	private ArrayList<String> m_nonclassfunctions;
	private HashMap<String,Integer> m_exclude_auto;
	private Loader m_loader;
	
	public BaseExclusion() throws ExclusionException  {
		VdbProvider.setRestMode(false);
	}
	
	/**
	 * Clearing m_loader along with the lists, and deleting the file, makes the next getter build a
	 * new Loader that finds no file and so reloads from the VDB and rewrites the file.
	 * m_pacage_excluded and m_exclude_auto keep their contents across this call.
	 */
	public void reset() {
		m_packages = null;
		m_classes = null;
		m_methods = null;
		m_nonclassfunctions = null;
		m_loader = null;
		getFile().delete();
	}
	
	@SuppressSecurityTrace
	protected ArrayList<String> getManualList(String type) throws ExclusionException {
		ArrayList<String> ret = new ArrayList<String>();

		// Resource name is "/<vdb name>.manual.<type>.exclusions" at the classpath root. An absent
		// resource gives an empty list, and every line, blank ones included, becomes an entry.
		InputStream in =  getClass().getResourceAsStream(("/"+getExclusionLanguage().toVdbString()+".manual."+type+".exclusions"));
		if (in != null) {
			BufferedReader reader = null;
			String line = null;
			try {
				reader = new BufferedReader(new InputStreamReader(in));
				while ((line = reader.readLine()) != null) {
					ret.add(line);
				}
			} catch (IOException e) {
					throw new ExclusionException(e);
			} finally {
				IOUtil.close(reader);
			}
		}
		return ret;
	}
	
	public abstract Language.LANGUAGE getExclusionLanguage();
	public abstract boolean hasPackages();
	public abstract boolean hasClasses();
	public abstract boolean hasMethods();
	
	public void save() throws ExclusionException {
		ExclusionWriter w = new ExclusionWriter();
		w.writeExclusion(this);
	}
	
	public File getFile() {
		return new File(CommonCore.getDirectoryLocator().getConfig(), getExclusionLanguage().toVdbString().toLowerCase()+".exclusions");
	}
	

	public boolean isExcluded(String signature) throws ExclusionException {
		if(isPackageExcluded(signature)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remembers isPackageExcluded results, keyed by the exact input string.
	 */
	private HashMap<String, Boolean> m_pacage_excluded = new HashMap<String, Boolean>();
	public boolean isPackageExcluded(String pack) throws ExclusionException {
		if(m_pacage_excluded.containsKey(pack)) {
			return m_pacage_excluded.get(pack);
		} else {
			StringBuilder str = new StringBuilder();
			// Tests each leading substring, one character longer each time, against the package
			// keys. For "com.foo.Bar" with "com.foo" listed, the check hits after seven
			// characters. Matching is by characters, not segments, so "com.foo" also excludes
			// "com.foobar". An empty input never matches.
			for(char c : pack.toCharArray()) {
				str.append(c);
				if(getPackages().containsKey(str.toString())) {
					m_pacage_excluded.put(pack, true);
					return true;
				}
			}
		}
		m_pacage_excluded.put(pack, false);
		return false;
	}


	public boolean isClassExcluded(String c) throws ExclusionException {
		if(isPackageExcluded(c)) {
			return true;
		}
		// After the prefix test comes an exact, case-sensitive scan of the whole class list.
		for(String str : getClasses()) {
			if(c.equals(str)) {
				return true;
			}
		}
		return false;
	}

	public boolean isMethodExcluded(String method) throws ExclusionException {
		for(String str : getMethods()) {
			if(method.equals(str)) {
				return true;
			}
		}
		return false;
	}

	@SuppressSecurityTrace
	public HashMap<String,String> getPackages() throws ExclusionException {
		if(m_packages == null) {
			if (hasPackages()) {
				m_packages = new HashMap<String,String>();
				ArrayList<String> temp = new ArrayList<String>();
				temp.addAll(getManualList("packages"));
				temp.addAll(getLoader().getPackages());
				// Sorting puts a prefix ahead of its extensions, for example "com.a" before
				// "com.a.b". The loop below then keeps "com.a" and skips both "com.a.b" and
				// duplicates, so the map's keys are the shortest covering prefixes; each key is
				// stored as its own value.
				Collections.sort(temp);
				for(String s: temp) {
					boolean found = false;
					StringBuilder str = new StringBuilder();
					for(char c: s.toCharArray()) {
						str.append(c);
						if(m_packages.get(str.toString()) != null) {
							found = true;
							break;
						}						
					}
					if(!found) {
						m_packages.put(s,s);
					}
				}
			} else {
				m_packages = new HashMap<String,String>();
			}
		}
		return m_packages;
	}

	public ArrayList<String> getClasses() throws ExclusionException {
		if(m_classes == null) {
			if(hasClasses()) {
				m_classes = new ArrayList<String>();
				// Duplicates between the Loader entries and the manual entries are kept; the sort
				// only orders them.
				m_classes.addAll(getLoader().getClasses());
				m_classes.addAll(getManualList("classes"));
				Collections.sort(m_classes);
			} else {
				m_classes = new ArrayList<String>();
			}
		}
		return m_classes;
	}

	public ArrayList<String> getMethods() throws ExclusionException {
		if(m_methods == null) {
			if(hasMethods()) {
				m_methods = new ArrayList<String>();
				m_methods.addAll(getLoader().getMethods());
				m_methods.addAll(getManualList("methods"));
				Collections.sort(m_methods);
			} else {
				m_methods = new ArrayList<String>();
			}
		}
		return m_methods;
	}

	public ArrayList<String> getNonClassFunctions() throws ExclusionException{
		if(m_nonclassfunctions == null) {
			// No flag gates this list, unlike the others, so the Loader is always built and the
			// "ncf" manual list is always read.
			m_nonclassfunctions = new ArrayList<String>();
			m_nonclassfunctions.addAll(getLoader().getNonClassFunctions());
			m_nonclassfunctions.addAll(getManualList("ncf"));
			Collections.sort(m_nonclassfunctions);
		}
		return m_nonclassfunctions;
	}
	
	private HashMap<String,Integer> getAutoMarkupPackages() throws ExclusionException {
		if(m_exclude_auto == null) {
			m_exclude_auto = new HashMap<String,Integer>();
			ArrayList<String> temp = getManualList("auto.packages");
			for(String s : temp) {
				// Only the keys are used; the value 1 is just a marker.
				m_exclude_auto.put(s, 1);
			}
		}
		return m_exclude_auto;
	}
	
	/**
	 * Returns true if the package name of the method starts with one of the
	 * packages in the manual "auto.packages" list.
	 *  
	 * @param m the method to check
	 * @return true if the method is excluded from auto markup
	 * @throws ExclusionException 
	 */
	public boolean isExcludedFromAutoMarkup(Method m) throws ExclusionException {
		// Because of the hasPackages gate, a language without packages never reports an auto
		// markup exclusion, and a null or empty package name also returns false. Matching is a
		// plain startsWith against each key.
		if (hasPackages() && m.getPackageName() != null && m.getPackageName().length() > 0) {
			for(String s : getAutoMarkupPackages().keySet()) {
				if(m.getPackageName().startsWith(s)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private Loader getLoader() throws ExclusionException {
		if(m_loader == null) {
			// The Loader constructor loads at once, so this line may read the exclusion file, or
			// query the VDB and then write the file.
			m_loader = new Loader(this);
		}
		return m_loader;
	}
}
