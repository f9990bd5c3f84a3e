// Stand-in for com.ibm.wala.classLoader.ClassLoaderImpl of the WALA analysis library (not served
// here): the loader of classes read from class files.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.ClassLoaderReference;

/**
 * Loads classes from class files; it knows their recorded source file names.
 */
public class ClassLoaderImpl implements IClassLoader {
	private final ClassLoaderReference m_reference;
	private final Language m_language;

	/**
	 * @param reference the loader's name
	 * @param language the language of its classes
	 */
	public ClassLoaderImpl(ClassLoaderReference reference, Language language) {
		// WALA's ClassLoaderImpl also takes a parent loader, exclusions and a class hierarchy and
		// loads classes itself; this stub keeps only the name and language.
		m_reference = reference;
		m_language = language;
	}

	@Override
	public Language getLanguage() {
		return m_language;
	}

	@Override
	public ClassLoaderReference getReference() {
		return m_reference;
	}

	/**
	 * @param klass a class of this loader
	 * @return the source file name its class file records, or null
	 */
	public String getSourceFileName(IClass klass) {
		return klass.getSourceFileName();
	}
}
