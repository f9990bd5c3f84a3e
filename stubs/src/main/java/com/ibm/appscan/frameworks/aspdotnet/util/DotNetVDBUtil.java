// Stand-in for com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil of the framework-modelling
// engine (not to be had): turns type names of the .NET front end ("LSystem/String",
// "PSystem/Int32") into VDB names ("System.String").
package com.ibm.appscan.frameworks.aspdotnet.util;

import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.TypeReference;

/**
 * .NET type name conversions.
 */
public class DotNetVDBUtil {

	/**
	 * A generic type whose parameters are not bound (written "!0" or "!!0").
	 */
	public static class UnresolvedGenericTypeException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * @param typeName the type's name
		 */
		public UnresolvedGenericTypeException(String typeName) {
			super("unresolved generic type " + typeName); //$NON-NLS-1$
		}
	}

	/**
	 * @param type a type of the .NET front end
	 * @param cha the class hierarchy
	 * @return its VDB name, generic arguments written "&amp;lt;...&amp;gt;"
	 * @throws UnresolvedGenericTypeException if a generic parameter is not bound
	 */
	public static String convertWalaDotNetGenericSig2VDB(TypeReference type, IClassHierarchy cha) throws UnresolvedGenericTypeException {
		String name = type.getName().toString();
		if (name.contains("!")) { //$NON-NLS-1$
			throw new UnresolvedGenericTypeException(name);
		}
		return walaDotNet2VDBType(name);
	}

	/**
	 * @param walaTypeName a type name of the .NET front end: "LSystem/Web/Mvc/Controller" gives
	 *            "System.Web.Mvc.Controller", "[PSystem/Int32" gives "System.Int32[]",
	 *            "LA/List`1&lt;LA/Movie&gt;" gives "A.List`1&amp;lt;A.Movie&amp;gt;"
	 * @return the VDB type name
	 */
	public static String walaDotNet2VDBType(String walaTypeName) {
		StringBuilder result = new StringBuilder();
		int dims = 0;
		boolean atStart = true;
		for (char c : walaTypeName.toCharArray()) {
			if (atStart && c == '[') {
				dims++;
			} else if (atStart && (c == 'L' || c == 'P')) {
				atStart = false;
			} else if (c == '<') {
				result.append("&lt;"); //$NON-NLS-1$
				atStart = true;
			} else if (c == '>') {
				result.append("&gt;"); //$NON-NLS-1$
			} else if (c == ',') {
				result.append(',');
				atStart = true;
			} else {
				result.append(c == '/' ? '.' : c);
				atStart = false;
			}
		}
		for (int i = 0; i < dims; i++) {
			result.append("[]"); //$NON-NLS-1$
		}
		return result.toString();
	}
}
