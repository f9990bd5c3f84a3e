/*
 * Builds the signature string of one Java method once, at construction, and passes it to the
 * model's MethodProvider to get a model method.
 */
package com.hcl.clazz.info;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.List;

/**
 * One method of a class, turned into a model method with the signature form
 * "pkg.Class.name(type;type):return".
 */
public class MethodInfo {

	private String m_signature;

	/**
	 * @param className The dotted class name.
	 * @param name The method name.
	 * @param args The dotted argument types.
	 * @param ret The dotted return type.
	 */
	public MethodInfo(String className, String name, List<String> args, String ret) {
		// For class a.B, method f, arguments int and java.lang.String and return type void, this
		// gives a.B.f(int;java.lang.String):void; with no arguments it gives a.B.f():void.
		m_signature = className + "." + name + "(" + String.join(";", args) + "):" + ret; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return The signature.
	 */
	public String getSignature() {
		return m_signature;
	}

	/**
	 * @return The method as a model method.
	 * @throws VDBGeneralException If the signature is not accepted.
	 */
	public Method getMethod() throws VDBGeneralException {
		try {
			return MethodProvider.getMethod(m_signature, Language.LANGUAGE.JAVA);
		} catch (VDBGeneralException e) {
			throw e;
		} catch (VDBException e) {
			throw new VDBGeneralException(e);
		}
	}
}
