package com.ibm.appscan.vdb.data;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.Collection;
import java.util.TreeMap;

public class VdbClass extends VdbArtifact implements Comparable<VdbClass> {
	/**
	 * Keyed by method signature and created on first use by getMethodsMap, so reset() only nulls
	 * it.
	 */
	private TreeMap<String, Method> m_methods;

	public VdbClass(String name, Language.LANGUAGE lang) {
		setClassName(name);
		setLang(lang);
	}

	public VdbClass(VdbClass c) throws BadMarkupException {
		setClassName(c.getClassName());
		setLang(c.getLang());
		setPackageName(c.getPackageName());
		setFramework(c.getFramework());
		merge(c);
	}

	/**
	 * Collection of all the methods in the class
	 * 
	 * @return {@link Collection}<Method>
	 */
	public Collection<Method> getMethods() {
		// This is a live view of the map, so removing through it removes from this class.
		return getMethodsMap().values();
	}
	
	/**
	 * Map of all methods in this class.
	 * 
	 * @return {@link TreeMap}<Signature, Method> 
	 */
	public TreeMap<String,Method> getMethodsMap() {
		if (m_methods == null) {
			m_methods = new TreeMap<String,Method>();
		}
		return m_methods;
	}

	/**
	 * Gets the method from this class with the given signature.
	 * 
	 * @param sig
	 *            - method signature.
	 * @return {@link Method}
	 */
	public Method getMethod(String sig) {
		return getMethodsMap().get(sig);
	}

	/**
	 * Adds a method to this class.
	 * A {@link BadMarkupException} is thrown if the method language or the method class name
	 * doesn't match the class's.
	 * This returns <b>FALSE</b> in the following scenarios:
	 * <p>- The class already contains an equal method.
	 * <p>- The class already contains a method with the same signature and
	 * the method being added is not marked up.
	 * <p>If the method being added is marked up (see {@link Method#isMarkedUp()}), and the class has
	 * an existing marked up method with the same signature, the method will
	 * be merged with the existing one.  If the class has an existing method with the same signature but is
	 * not marked up, the existing method will be replaced with that being added.
	 * 
	 * @param method
	 * @return TRUE if VdbClass changed, FALSE otherwise
	 * @throws BadMarkupException 
	 * @see Method#merge(VdbArtifact)
	 */
	public boolean addMethod(Method method) throws BadMarkupException {
		if (getLang() == null) {
			throw new BadMarkupException("VdbClass language is null");
		}
		
		// A method without a language adopts the class's, and the method object is changed.
		if (method.getLang()==null) {
			method.setLang(getLang());
		}

		if (!this.getLang().equals(method.getLang())) {
			throw new BadMarkupException("Method language {0} and VdbClass language {1} need to be the same", method.getLang(), getLang());
		}

		// The class names must match exactly, case included, although compareTo ignores case. A
		// method with a null class name fails here too.
		if (!getClassName().equals(method.getClassName())) {
			throw new BadMarkupException("Method classname {0} and VdbClass name {1} need to be the same", method.getClassName(), getClassName());
		}

		// A new signature is stored as given. For an existing one, an equal method changes nothing
		// and a marked-up method replaces an unmarked one. Two marked-up methods are merged into
		// the stored one, and an unmarked method never displaces the stored one.
		if (!getMethodsMap().containsKey(method.getSignature())) {
			getMethodsMap().put(method.getSignature(), method);
			return true;
		}
		
		if (getMethodsMap().get(method.getSignature()).equals(method)) {
			return false;			
		}
		
		if (!getMethodsMap().get(method.getSignature()).isMarkedUp() && method.isMarkedUp()) {
			getMethodsMap().remove(method.getSignature());
			getMethodsMap().put(method.getSignature(), method);
			return true;
		}
		
		if (method.isMarkedUp()) {
			return getMethodsMap().get(method.getSignature()).merge(method);
		}
		else {
			return false;
		}
	}

	/**
	 * Deletes a method from the class
	 * 
	 * @param m
	 *            - method to delete
	 * @return - status - <b>TRUE</b> if success, <b>FALSE</b> if failed
	 */
	public boolean deleteMethod(Method m) {
		if (getMethodsMap().containsKey(m.getSignature())) {
			getMethodsMap().remove(m.getSignature());
			return true;
		}
		return false;
	}

	public boolean deleteMethod(String sig) {
		if (getMethodsMap().containsKey(sig)) {
			getMethodsMap().remove(sig);
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VdbClass)) {
			return false;
		}
		VdbClass c = (VdbClass) obj;
		if (compareTo(c) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(VdbClass o) {
		// Names that differ only in case compare as 0 when the methods match, so a TreeSet keeps
		// only one of them.
		if (getClassName().compareToIgnoreCase(o.getClassName()) == 0) {
			if (getMethodsMap().size() != o.getMethodsMap().size()) {
				if (getMethodsMap().size() > o.getMethodsMap().size()) {
					return 1;
				}
				if (getMethodsMap().size() < o.getMethodsMap().size()) {
					return -1;
				}
			}
			// The sizes match here. A signature of this class that is missing from o makes this
			// class greater.
			for (Method m : getMethods()) {
				if (o.getMethod(m.getSignature()) == null) {
					return 1;
				}
				if (m.compareTo(o.getMethod(m.getSignature())) != 0) {
					return m.compareTo(o.getMethod(m.getSignature()));
				}
			}
			for (Method m : o.getMethods()) {
				if (this.getMethod(m.getSignature()) == null) {
					return -1;
				}
				if (this.getMethod(m.getSignature()).compareTo(m) != 0) {
					return this.getMethod(m.getSignature()).compareTo(m);
				}
			}
			return 0;
		}
		return getClassName().compareToIgnoreCase(o.getClassName());
	}

	@Override
	public void replace(VdbArtifact e) throws BadMarkupException {
		// Anything other than a VdbClass is ignored, and the language is kept from before.
		if (e instanceof VdbClass) {
			this.reset();
			VdbClass c = (VdbClass) e;
			this.setClassName(c.getClassName());
			this.setPackageName(c.getPackageName());
			this.merge(c);
		}

	}

	@Override
	public boolean merge(VdbArtifact e) throws BadMarkupException {
		boolean ret = false;
		if (e instanceof VdbClass) {
			VdbClass c = (VdbClass) e;
			// Methods added before a failure remain. ret is true if any addMethod call changed the
			// class.
			for (Method m : c.getMethods()) {
				try {
					Method newM=MethodProvider.getMethod(m);
					if (this.addMethod(newM)) {
						ret = true;
					}
				} catch (VDBException e1) {
					throw new BadMarkupException(e1.getLocalizedMessage());
				}
			}
			return ret;
		}
		return ret;
	}

	@Override
	public void reset() {
		m_methods = null;
	}

	public boolean isFullyMarkedUp() {
		// A class with no methods does not count as fully marked up.
		if (getMethods().size() == 0) {
			return false;
		}
		for (Method m : getMethods()) {
			if (!m.isMarkedUp()) {
				return false;
			}
		}
		return true;
	}

	
}
