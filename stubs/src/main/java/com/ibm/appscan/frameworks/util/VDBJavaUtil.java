// Stand-in for com.ibm.appscan.frameworks.util.VDBJavaUtil of the framework-modelling engine (not
// to be had): turns JVM type names and signatures into the dotted form of the vulnerability
// database (VDB), such as "pkg.Cls.m(java.lang.String;int):void".
package com.ibm.appscan.frameworks.util;

import com.ibm.wala.util.strings.StringStuff;

import java.util.ArrayList;
import java.util.List;

/**
 * JVM to VDB name conversions.
 */
public class VDBJavaUtil {

	/**
	 * @param jvmType a JVM type name: "Lcom/x/Y" gives "com.x.Y", "I" gives "int", "[I" gives "int[]"
	 * @return the VDB type name
	 */
	public static String jvmToVDBType(String jvmType) {
		return StringStuff.jvmToReadableType(jvmType);
	}

	/**
	 * @param jvmSignature a JVM method signature "Lcom/x/Y.m(Ljava/lang/String;I)V" (the class may
	 *            also be dotted)
	 * @return the VDB signature "com.x.Y.m(java.lang.String;int):void"
	 */
	public static String jvmToVDBSignature(String jvmSignature) {
		int paren = jvmSignature.indexOf('(');
		String head = jvmSignature.substring(0, paren);
		int dot = head.lastIndexOf('.');
		String className = head.substring(0, dot);
		if (className.indexOf('/') >= 0 || className.startsWith("L")) { //$NON-NLS-1$
			className = jvmToVDBType(className);
		}
		int close = jvmSignature.indexOf(')', paren);
		List<String> params = new ArrayList<String>();
		String descriptor = jvmSignature.substring(paren + 1, close);
		int i = 0;
		while (i < descriptor.length()) {
			int start = i;
			while (descriptor.charAt(i) == '[') {
				i++;
			}
			if (descriptor.charAt(i) == 'L') {
				i = descriptor.indexOf(';', i);
			}
			i++;
			params.add(jvmToVDBType(descriptor.substring(start, i)));
		}
		String returnType = jvmToVDBType(jvmSignature.substring(close + 1));
		return className + "." + head.substring(dot + 1) + "(" + String.join(";", params) + "):" + returnType; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
