// Stand-in for the application model of the framework-modelling engine (not to be had): the F4FApp
// and the class hierarchy that the engine gives the framework handlers, over class files read with
// BCEL.
package com.ibm.appscan.frameworks.cli;

import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.wala.classLoader.ClassLoaderImpl;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.ClassPathRepository;

/**
 * The application's own classes, read up front, and the library classes of the Primordial and
 * Extension class paths, read when a lookup first names them.
 */
public class ClassFileApp implements F4FApp, IClassHierarchy {
	private static final Language JAVA = new Language() {
	};

	private final List<IClass> m_application = new ArrayList<IClass>();
	/** Every class looked up so far by dotted name; null for a name that was not found. */
	private final Map<String, ClassFileClass> m_classes = new HashMap<String, ClassFileClass>();
	private final Map<ClassLoaderImpl, ClassPathRepository> m_libraries = new LinkedHashMap<ClassLoaderImpl, ClassPathRepository>();
	private final AnalysisScope m_scope = new AnalysisScope();

	/**
	 * @param classFiles the application's class files
	 * @param primordialPath the class path of the platform classes ("" for none)
	 * @param extensionPath the class path of the libraries ("" for none)
	 * @throws IOException if a class file cannot be read
	 */
	public ClassFileApp(Collection<File> classFiles, String primordialPath, String extensionPath) throws IOException {
		ClassLoaderImpl application = new ClassLoaderImpl(ClassLoaderReference.Application, JAVA);
		for (File file : classFiles) {
			ClassFileClass c = new ClassFileClass(this, new ClassParser(file.getPath()).parse(), application);
			m_classes.put(c.getName().toString().substring(1).replace('/', '.'), c);
			m_application.add(c);
		}
		addLibraries(ClassLoaderReference.Primordial, primordialPath);
		addLibraries(new ClassLoaderReference("Extension"), extensionPath); //$NON-NLS-1$
	}

	private void addLibraries(ClassLoaderReference loader, String path) {
		if (!path.isEmpty()) {
			m_libraries.put(new ClassLoaderImpl(loader, JAVA), new ClassPathRepository(new ClassPath(path)));
		}
	}

	/**
	 * @param name a dotted class name
	 * @return the application class of that name, else the first library class of that name, else null
	 */
	ClassFileClass lookup(String name) {
		if (!m_classes.containsKey(name)) {
			ClassFileClass found = null;
			for (Map.Entry<ClassLoaderImpl, ClassPathRepository> library : m_libraries.entrySet()) {
				try {
					found = new ClassFileClass(this, library.getValue().loadClass(name), library.getKey());
					break;
				} catch (ClassNotFoundException e) {
					// not in this loader's class path: the next one is asked
				}
			}
			m_classes.put(name, found);
		}
		return m_classes.get(name);
	}

	@Override
	public IClassHierarchy getClassHierarchy() {
		return this;
	}

	@Override
	public Collection<IClass> getAllApplicationClasses() {
		return m_application;
	}

	@Override
	public Collection<Annotation> getClassAnnotations(IClass c) {
		return ((ClassFileClass) c).getAnnotations();
	}

	@Override
	public Collection<Annotation> getMethodAnnotations(IMethod m) {
		return ((ClassFileClass.ClassFileMethod) m).getAnnotations();
	}

	@Override
	public Collection<Annotation> getFieldAnnotations(IField f) {
		return ((ClassFileClass.ClassFileField) f).getAnnotations();
	}

	@Override
	public Collection<Annotation>[] getMethodParametersAnnotations(IMethod m) {
		return ((ClassFileClass.ClassFileMethod) m).getParameterAnnotations();
	}

	/**
	 * @return the methods of that name declared in the class and in its superclasses
	 */
	@Override
	public Collection<IMethod> getClassMethods(IClass c, String name) {
		List<IMethod> result = new ArrayList<IMethod>();
		for (ClassFileClass k = (ClassFileClass) c; k != null; k = k.getSuperclass()) {
			for (IMethod m : k.getDeclaredMethods()) {
				if (m.getName().toString().equals(name)) {
					result.add(m);
				}
			}
		}
		return result;
	}

	@Override
	public Collection<IMethod> getMethodsDeclaredInClass(IClass c) {
		return c.getDeclaredMethods();
	}

	@Override
	public IClass getIClass(String vdbClassName) {
		return lookup(vdbClassName);
	}

	@Override
	public IClass lookupClass(TypeReference type) {
		String name = type.getName().toString();
		// The loader that the reference names is ignored, and the name is looked up in the
		// application classes and then each library path; array and primitive types give null,
		// unlike WALA's ClassHierarchy, which asks the named loader and returns an array class for
		// an array type.
		return name.startsWith("L") ? lookup(name.substring(1).replace('/', '.')) : null; //$NON-NLS-1$
	}

	@Override
	public boolean isInterface(TypeReference type) {
		IClass c = lookupClass(type);
		return c != null && c.isInterface();
	}

	@Override
	public boolean implementsInterface(IClass c, IClass i) {
		return c != i && isSubtype((ClassFileClass) c, i);
	}

	private boolean isSubtype(ClassFileClass c, IClass t) {
		if (c == null) {
			return false;
		}
		if (c == t || isSubtype(c.getSuperclass(), t)) {
			return true;
		}
		for (ClassFileClass i : c.getDirectInterfaces()) {
			if (isSubtype(i, t)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AnalysisScope getScope() {
		return m_scope;
	}

	/**
	 * @return the classes read so far: the application's and the library classes looked up
	 */
	@Override
	public Iterator<IClass> iterator() {
		// Only classes already read are returned (the application's, plus library classes some
		// lookup has reached), whereas WALA's ClassHierarchy iterates every class it loaded from
		// the scope.
		List<IClass> classes = new ArrayList<IClass>();
		m_classes.values().stream().filter(Objects::nonNull).forEach(classes::add);
		return classes.iterator();
	}
}
