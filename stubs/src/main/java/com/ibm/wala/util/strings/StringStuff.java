// Stand-in for com.ibm.wala.util.strings.StringStuff of the WALA analysis library (not served
// here): conversions of JVM type names.
package com.ibm.wala.util.strings;

/**
 * String helpers for JVM type names.
 */
public class StringStuff {

	/**
	 * Turns a JVM type name into the Java source form: "Lcom/x/Y" gives "com.x.Y", "[I" gives
	 * "int[]".
	 * @param jvmType the JVM type name, with or without a trailing ';'
	 * @return the readable type name
	 */
	public static String jvmToReadableType(String jvmType) {
		int dims = 0;
		while (dims < jvmType.length() && jvmType.charAt(dims) == '[') {
			dims++;
		}
		String base = jvmType.substring(dims);
		switch (base) {
		case "B": base = "byte"; break;
		case "C": base = "char"; break;
		case "D": base = "double"; break;
		case "F": base = "float"; break;
		case "I": base = "int"; break;
		case "J": base = "long"; break;
		case "S": base = "short"; break;
		case "Z": base = "boolean"; break;
		case "V": base = "void"; break;
		default:
			if (base.startsWith("L")) {
				base = base.substring(1);
			}
			if (base.endsWith(";")) {
				base = base.substring(0, base.length() - 1);
			}
			base = base.replace('/', '.');
		}
		StringBuilder result = new StringBuilder(base);
		for (int i = 0; i < dims; i++) {
			result.append("[]");
		}
		return result.toString();
	}
}
