// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod of the
// framework-modelling engine (not to be had): a method the handlers write to model what the
// framework does (calls, field writes, the returned value).
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A synthetic method: its signature and the statements added to it, in order.
 */
public class HighLevelSyntheticMethod {
	private final String m_vdbSignature;
	private final List<String> m_statements = new ArrayList<String>();
	private int m_localCount = 0;

	private HighLevelSyntheticMethod(String vdbSignature) {
		m_vdbSignature = vdbSignature;
	}

	/**
	 * @param vdbSignature the signature, such as "A.B.m(java.lang.String):void"
	 * @return a new empty method
	 */
	public static HighLevelSyntheticMethod make(String vdbSignature) {
		return new HighLevelSyntheticMethod(vdbSignature);
	}

	/**
	 * @return the signature
	 */
	public String getVdbSignature() {
		return m_vdbSignature;
	}

	/**
	 * @param vdbType a dotted type name
	 * @return a new local of that type
	 */
	public Local newLocal(String vdbType) {
		Local local = new Local("v" + (++m_localCount), vdbType);
		m_statements.add(vdbType + " " + local.getName() + " = new " + vdbType);
		return local;
	}

	/**
	 * @param type a class
	 * @return a new local of that class
	 */
	public Local newLocal(IClass type) {
		return newLocal(F4FActionProcessor.getVDBTypeName(type));
	}

	/**
	 * @param method the called method
	 * @param position where the call is reported
	 * @param params the arguments, receiver first for an instance method
	 * @return the local holding the returned value
	 */
	public Local addCall(IMethod method, FilePositionInfo position, Param... params) {
		return addCall(F4FActionProcessor.getVDBSig(method), position, params);
	}

	/**
	 * @param vdbSignature the called method's signature, ending in ":returnType"
	 * @param position where the call is reported
	 * @param params the arguments, receiver first for an instance method
	 * @return the local holding the returned value, typed with the signature's return type
	 */
	public Local addCall(String vdbSignature, FilePositionInfo position, Param... params) {
		int colon = vdbSignature.lastIndexOf("):");
		String returnType = colon < 0 ? vdbSignature.substring(vdbSignature.lastIndexOf(':') + 1) : vdbSignature.substring(colon + 2);
		Local result = new Local("v" + (++m_localCount), returnType);
		m_statements.add(returnType + " " + result.getName() + " = call " + vdbSignature + Arrays.toString(params) + " @" + position);
		return result;
	}

	/**
	 * Writes "target.field = value".
	 * @param target the object
	 * @param field the field
	 * @param value the value
	 * @param position where the write is reported
	 */
	public void addInstanceVariableWrite(Local target, IField field, Param value, FilePositionInfo position) {
		m_statements.add(target.getName() + "." + field.getName() + " = " + value + " @" + position);
	}

	/**
	 * @param value what the method returns
	 */
	public void setReturnedValue(Param value) {
		m_statements.add("return " + value);
	}

	@Override
	public String toString() {
		return m_vdbSignature + " " + m_statements;
	}
}
