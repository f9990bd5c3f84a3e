/*
 * Parses a class file from a caller's stream only to learn its dotted class name, and keeps the
 * parser from closing that stream.
 */
package com.hcl.clazz.info;

import java.io.IOException;
import java.io.InputStream;

import org.apache.bcel.classfile.ClassParser;

/**
 * Reads the name of the class in a class file stream.
 */
public class ClassNameVisitor {

	private String m_name;

	/**
	 * @param in The class file stream; it is read, not closed.
	 * @throws IOException If the stream is not a class file.
	 */
	public ClassNameVisitor(InputStream in) throws IOException {
		// The whole class is parsed, but only its name is kept.
		m_name = new ClassParser(new NonClosing(in), null).parse().getClassName();
	}

	/**
	 * @return The dotted class name.
	 */
	public String getClassName() {
		return m_name;
	}

	/** Keeps the parser from closing a stream the caller still reads from. */
	private static class NonClosing extends java.io.FilterInputStream {
		NonClosing(InputStream in) {
			super(in);
		}

		@Override
		public void close() {
		}
	}
}
