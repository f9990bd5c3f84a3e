/*
 * Wraps one class file parsed with BCEL and keeps its raw bytes, the file or archive entry it came
 * from and, when set, the JSP it was compiled from. Stagers read the name, package and bytes.
 * getDependentClasses gathers every class the bytecode names, from the constant pool and from
 * field and method signatures. SlicerClassInfo builds on the protected parsed class and the two
 * static helpers.
 */
package com.hcl.clazz.info;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.Type;

/**
 * The facts about one compiled class that staging, validation and slicing need: its name, its
 * bytes, where it came from and the classes it refers to.
 */
public class ClassInfo {

	private byte[] m_data;
	private JavaClass m_class;
	private File m_original;
	private File m_jsp;

	/**
	 * @param data The class file bytes.
	 * @param origName The name of the class file where it was found (an archive entry or a path).
	 * @throws IOException If the bytes are not a class file.
	 */
	public ClassInfo(byte[] data, String origName) throws IOException {
		m_data = data;
		m_original = new File(origName);
		// Parsing happens here, so bytes that are not a class file make the constructor fail and
		// no half-built ClassInfo exists.
		m_class = new ClassParser(new ByteArrayInputStream(data), origName).parse();
	}

	/**
	 * @param file The class file.
	 * @throws IOException If the file cannot be read or is not a class file.
	 */
	public ClassInfo(File file) throws IOException {
		this(Files.readAllBytes(file.toPath()), file.getPath());
		// The caller's File itself becomes the original location, not one rebuilt from its path.
		m_original = file;
	}

	/**
	 * @return The parsed class.
	 */
	protected JavaClass getJavaClass() {
		return m_class;
	}

	/**
	 * @return The dotted class name, e.g. a.b.C.
	 */
	public String getClassName() {
		return m_class.getClassName();
	}

	/**
	 * @return The package name, empty for the default package.
	 */
	public String getPackageName() {
		return m_class.getPackageName();
	}

	/**
	 * @return The class file bytes.
	 */
	public byte[] getData() {
		return m_data;
	}

	/**
	 * @return The bytes of the JSP the class was compiled from when one is set, else the class bytes.
	 * @throws IOException If the JSP cannot be read.
	 */
	public byte[] getDataFromJspOrClassFile() throws IOException {
		// Falls back to the class bytes both when no JSP is set and when the set path is not an
		// existing file.
		if (m_jsp != null && m_jsp.isFile())
			return Files.readAllBytes(m_jsp.toPath());
		return m_data;
	}

	/**
	 * @return The file (or archive entry name) the class was read from.
	 */
	public File getOriginalFileLocation() {
		return m_original;
	}

	/**
	 * @param jsp The JSP the class was compiled from.
	 */
	public void setJspFileLocation(File jsp) {
		m_jsp = jsp;
	}

	/**
	 * @return The dotted names of the other classes this class refers to in its code and in its
	 *         field and method declarations (arrays by their element class, primitives left out), sorted.
	 */
	public Collection<String> getDependentClasses() {
		TreeSet<String> ret = new TreeSet<String>();
		ConstantPool pool = m_class.getConstantPool();
		// BCEL leaves unused pool slots, such as index 0 and the second slot of long and double
		// entries, as null; the instanceof test skips them.
		for (Constant c : pool.getConstantPool()) {
			if (c instanceof ConstantClass) {
				String name = ((ConstantClass) c).getBytes(pool);
				if (name.startsWith("[")) { //$NON-NLS-1$
					// an array: its element type, if it is a class
					name = name.substring(name.lastIndexOf('[') + 1);
					if (!name.startsWith("L")) //$NON-NLS-1$
						continue;
					name = name.substring(1, name.length() - 1);
				}
				// Slashes become dots here, e.g. java/lang/String becomes java.lang.String.
				ret.add(Utility.compactClassName(name, false));
			}
		}
		// types that appear only in field and method declarations
		for (org.apache.bcel.classfile.Field f : m_class.getFields())
			addType(ret, Type.getType(f.getSignature()));
		for (org.apache.bcel.classfile.Method m : m_class.getMethods()) {
			addType(ret, m.getReturnType());
			for (Type t : m.getArgumentTypes())
				addType(ret, t);
		}
		// A class's pool names the class itself, so its own name is removed last.
		ret.remove(getClassName());
		return ret;
	}

	private static void addType(TreeSet<String> names, Type t) {
		// An array counts by its element type, e.g. String[][] gives java.lang.String; primitives
		// are not ObjectType and add nothing.
		if (t instanceof ArrayType)
			t = ((ArrayType) t).getBasicType();
		if (t instanceof ObjectType)
			names.add(((ObjectType) t).getClassName());
	}

	/**
	 * @param signature A JVM type signature.
	 * @return The dotted Java type name.
	 */
	protected static String typeName(String signature) {
		return Utility.typeSignatureToString(signature, false);
	}

	/**
	 * @param access Access flags.
	 * @return Whether the flags mark a synthetic member.
	 */
	protected static boolean isSynthetic(int access) {
		// True when the ACC_SYNTHETIC bit is set, as on members the compiler generates.
		return (access & Const.ACC_SYNTHETIC) != 0;
	}
}
