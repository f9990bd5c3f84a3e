/*
 * Adds the slicer's views of a parsed class file: its methods as MethodInfo signatures and its
 * fields as "name:type" strings, leaving out compiler-made members in both.
 */
package com.hcl.clazz.info;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.Method;

/**
 * A class as the slicer sees it: a class with its methods and fields.
 */
public class SlicerClassInfo extends ClassInfo {

	/**
	 * @param file The class file.
	 * @throws IOException If the file cannot be read or is not a class file.
	 */
	public SlicerClassInfo(File file) throws IOException {
		super(file);
	}

	/**
	 * @return The methods declared by the class (compiler-made ones left out).
	 */
	public Collection<MethodInfo> getMethods() {
		ArrayList<MethodInfo> ret = new ArrayList<MethodInfo>();
		for (Method m : getJavaClass().getMethods()) {
			// Synthetic methods and the static initializer are left out; constructors, named
			// <init>, are kept.
			if (isSynthetic(m.getAccessFlags()) || "<clinit>".equals(m.getName())) //$NON-NLS-1$
				continue;
			ArrayList<String> args = new ArrayList<String>();
			// BCEL types print as dotted Java names, e.g. int, java.lang.String or byte[], which
			// is the form MethodInfo joins.
			for (org.apache.bcel.generic.Type t : m.getArgumentTypes())
				args.add(t.toString());
			ret.add(new MethodInfo(getClassName(), m.getName(), args, m.getReturnType().toString()));
		}
		return ret;
	}

	/**
	 * @return Each declared field as "name:type".
	 */
	public Collection<String> getFields() {
		ArrayList<String> ret = new ArrayList<String>();
		for (Field f : getJavaClass().getFields()) {
			if (!isSynthetic(f.getAccessFlags()))
				ret.add(f.getName() + ":" + typeName(f.getSignature())); //$NON-NLS-1$
		}
		return ret;
	}
}
