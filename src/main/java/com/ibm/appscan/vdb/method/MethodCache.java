package com.ibm.appscan.vdb.method;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.HashMap;

/**
 * Contains Methods mapped by signature
 */
public class MethodCache {
	private HashMap<String, Method> m_methods = new HashMap<String, Method>(
			10000);
	/**
	 * Listeners are keyed by id; adding another listener under an existing id replaces the first.
	 */
	private HashMap<String, MethodCacheListener> m_listeners = new HashMap<String, MethodCacheListener>();

	/**
	 * Gets the method within the map that corresponds with the specified
	 * signature. If the method is not in the map, a new one is created and
	 * returned.
	 * 
	 * @param signature
	 * @param lang
	 * @return The method corresponding with the signature and language.
	 */
	public synchronized Method getMethod(String signature, Language.LANGUAGE lang) {
		Method m = m_methods.get(signature);
		Vdb v;

		if (m != null)
			return m;

		// The VDB is consulted first and only its first method is cached; an empty result or a
		// VDBException falls back to getBlankMethod.
		try {
			v = VdbProvider.getMethod(lang, signature);
			if (v != null && v.getMethods().size() > 0) {
				m = v.getMethods().get(0);
				addMethod(m);
				return m;
			}
		} catch (VDBException e1) {
			// fall back to a blank method
		}

		return getBlankMethod(signature, lang);
	}

	/**
	 * Adds the specified method to the MethodMap.
	 */
	private synchronized void addMethod(Method m) {
		m_methods.put(m.getSignature(), m);
	}

	/**
	 * Create a blank Method object (not using the Vdb) and add it to the map
	 */
	public synchronized Method getBlankMethod(String signature, Language.LANGUAGE lang) {

		// Checked again because this method is also called directly. Any exception from the
		// provider falls back to an empty NonClassFunction; null is returned only if that also
		// fails.
		try {
			Method m = m_methods.get(signature);
			if (m != null)
				return m;
			m = MethodProvider.getMethod(signature, lang);
			addMethod(m);
			return m;

		} catch (Exception e) {

			// create a default empty function
			try {
				Method m = new NonClassFunction(signature, lang);
				addMethod(m);
				return m;
			} catch (BadMarkupException e1) {
				return null;
			}
		}

	}

	/**
	 * Adds all Method objects that were found in the Trace and Source & Sink to
	 * the Method Cache
	 */
	public void addMethodsToMethodCache(Assessment a) throws VDBException {
		addToCache(a, true);
	}

	/**
	 * Adds all Source and Sink Method objects that were found in the Trace to
	 * the Method Cache
	 */
	public void addSourceAndSinksToCache(Assessment a) throws VDBException {
		addToCache(a, false);
	}

	private void addToCache(Assessment a, boolean add_taint_nodes)
			throws VDBException {
		HashMap<Language.LANGUAGE, Vdb> vdbs = new HashMap<Language.LANGUAGE, Vdb>();
		Method m = null;

		for (Finding f : a.getFindingList()) {
			// lost sinks are only counted as processed
			if (f.isLostSink()) {
				// Lost sinks still fire methodProcessed so listeners see one event per finding.
				fireMethodProcessed();
			} else {
				if (vdbs.get(f.getLanguage()) == null)
					vdbs.put(f.getLanguage(), new Vdb(f.getLanguage()));

				try {

					m = null;

					// add method to vdb
					if (f.getTrace() != null) {
						// With add_taint_nodes every taint site is added; otherwise only the
						// trace's source and sink.
						if (add_taint_nodes)
							for (Taint t : f.getTrace().getTaintList()) {
								m = getBlankMethod(t.getSite().getSignature(),
										f.getLanguage());
								if (m != null)
									vdbs.get(f.getLanguage()).addMethod(m);
							}
						else {
							m = getBlankMethod(f.getTrace().getSource()
									.getSite().getSignature(), f.getLanguage());
							if (m != null)
								vdbs.get(f.getLanguage()).addMethod(m);

							m = getBlankMethod(f.getTrace().getSink().getSite()
									.getSignature(), f.getLanguage());
							if (m != null)
								vdbs.get(f.getLanguage()).addMethod(m);
						}

					} else {
						m = getBlankMethod(f.getSite().getSignature(),
								f.getLanguage());
					}

					// For a finding without a trace this adds its own site's method; with a trace,
					// m is the last method looked up above.
					if (m != null)
						vdbs.get(f.getLanguage()).addMethod(m);

					fireMethodProcessed();
				} catch (Exception e) {
					// Any failure, including one thrown by a listener, aborts the whole pass.
					throw new VDBException(e);
				}
			}
		}

		// fetch the vdb for the collected methods and cache its methods
		try {
			for (Language.LANGUAGE l : vdbs.keySet()) {
				// Replacing the value of an existing key is not a structural change, so iterating
				// keySet here is allowed. Returned methods overwrite cached entries with the same
				// signature.
				vdbs.put(l, VdbProvider.getVdbFromVdb(vdbs.get(l)));

				for (Method m1 : vdbs.get(l).getMethods()) {
					addMethod(m1);
				}

			}
		} catch (VDBGeneralException e) {
			throw new VDBException(e);
		}
	}

	public void addListener(String id, MethodCacheListener l) {
		m_listeners.put(id, l);
	}

	public void removeListener(String id) {
		m_listeners.remove(id);
	}

	public void fireMethodProcessed() {
		for (MethodCacheListener l : m_listeners.values())
			l.methodProcessed();
	}

	public void fireMethodAddedToCache() {
		for (MethodCacheListener l : m_listeners.values())
			l.methodAddedToMap();
	}
}
