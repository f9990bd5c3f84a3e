// Stand-in for com.ibm.wala.ssa.SSAArrayStoreInstruction of the WALA analysis library (not served
// here): "array[index] = value".
package com.ibm.wala.ssa;

/**
 * An array element store.
 */
public class SSAArrayStoreInstruction extends SSAInstruction {
	private final int m_arrayRef;
	private final int m_index;
	private final int m_value;

	/**
	 * @param iindex the instruction index
	 * @param arrayRef the array's value number
	 * @param index the index's value number
	 * @param value the stored value's number
	 */
	public SSAArrayStoreInstruction(int iindex, int arrayRef, int index, int value) {
		// WALA's constructor also takes the array's element type, which this stub drops.
		super(iindex);
		m_arrayRef = arrayRef;
		m_index = index;
		m_value = value;
	}

	/**
	 * @return the stored value's number
	 */
	public int getValue() {
		return m_value;
	}

	@Override
	public int getDef() {
		return -1;
	}

	@Override
	public int getNumberOfUses() {
		return 3;
	}

	@Override
	public int getUse(int j) {
		return j == 0 ? m_arrayRef : j == 1 ? m_index : m_value;
	}
}
