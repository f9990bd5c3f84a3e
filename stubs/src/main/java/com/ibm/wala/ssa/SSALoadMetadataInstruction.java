// Stand-in for com.ibm.wala.ssa.SSALoadMetadataInstruction of the WALA analysis library (not served
// here): loads a metadata constant such as a class literal "X.class".
package com.ibm.wala.ssa;

import com.ibm.wala.types.TypeReference;

/**
 * Loads a metadata constant.
 */
public class SSALoadMetadataInstruction extends SSAInstruction {
	private final int m_result;
	private final TypeReference m_entityType;
	private final Object m_token;

	/**
	 * @param iindex the instruction index
	 * @param result the value number defined
	 * @param entityType the constant's type (java.lang.Class for a class literal)
	 * @param token the constant (the named type for a class literal)
	 */
	public SSALoadMetadataInstruction(int iindex, int result, TypeReference entityType, Object token) {
		super(iindex);
		m_result = result;
		m_entityType = entityType;
		m_token = token;
	}

	/**
	 * @return the constant's type
	 */
	public TypeReference getType() {
		return m_entityType;
	}

	/**
	 * @return the constant
	 */
	public Object getToken() {
		return m_token;
	}

	@Override
	public int getDef() {
		return m_result;
	}

	@Override
	public int getNumberOfUses() {
		return 0;
	}

	@Override
	public int getUse(int j) {
		throw new IndexOutOfBoundsException(Integer.toString(j));
	}
}
