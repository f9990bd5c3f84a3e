// Stand-in for com.ibm.wala.ssa.DefUse of the WALA analysis library (not served here): which
// instruction defines and which instructions use each value of an IR.
package com.ibm.wala.ssa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Definitions and uses of the values of one IR.
 */
public class DefUse {
	private final Map<Integer, SSAInstruction> m_defs = new HashMap<Integer, SSAInstruction>();
	private final Map<Integer, List<SSAInstruction>> m_uses = new HashMap<Integer, List<SSAInstruction>>();

	/**
	 * Indexes every instruction of the IR.
	 * @param ir the IR
	 */
	public DefUse(IR ir) {
		// Only normal instructions are indexed, so phi and pi instructions neither define nor use
		// values here, unlike WALA's DefUse, which walks all instructions.
		for (Iterator<SSAInstruction> it = ir.iterateNormalInstructions(); it.hasNext();) {
			SSAInstruction instruction = it.next();
			if (instruction.getDef() >= 0) {
				m_defs.put(instruction.getDef(), instruction);
			}
			for (int j = 0; j < instruction.getNumberOfUses(); j++) {
				m_uses.computeIfAbsent(instruction.getUse(j), k -> new ArrayList<SSAInstruction>()).add(instruction);
			}
		}
	}

	/**
	 * @param vn a value number
	 * @return the instruction that defines it, or null (parameters and constants)
	 */
	public SSAInstruction getDef(int vn) {
		return m_defs.get(vn);
	}

	/**
	 * @param vn a value number
	 * @return the instructions that use it
	 */
	public Iterator<SSAInstruction> getUses(int vn) {
		return m_uses.getOrDefault(vn, Collections.<SSAInstruction>emptyList()).iterator();
	}
}
