// Stand-in for com.ibm.wala.analysis.typeInference.TypeInference of the WALA analysis library (not
// served here): the declared type of each value of an IR, read from its definition.
package com.ibm.wala.analysis.typeInference;

import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSALoadMetadataInstruction;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;

/**
 * Types of the values of one IR: a call's value has the declared return type, a metadata load the
 * constant's type, a string constant java.lang.String. Anything else has no known type.
 */
public class TypeInference {
	private final IR m_ir;
	private final DefUse m_du;

	private TypeInference(IR ir) {
		m_ir = ir;
		m_du = new DefUse(ir);
	}

	/**
	 * @param ir the IR
	 * @param doPrimitives kept for the callers; primitive values are typed like the others
	 * @return the inference for that IR
	 */
	public static TypeInference make(IR ir, boolean doPrimitives) {
		// doPrimitives is ignored in this stub, whereas WALA's make passes it on to its solver.
		return new TypeInference(ir);
	}

	/**
	 * @param vn a value number
	 * @return its type; the type reference is null when unknown
	 */
	public TypeAbstraction getType(int vn) {
		if (m_ir.getSymbolTable().isStringConstant(vn)) {
			return new TypeAbstraction(TypeReference.findOrCreate(ClassLoaderReference.Primordial, "Ljava/lang/String"));
		}
		SSAInstruction def = m_du.getDef(vn);
		if (def instanceof SSALoadMetadataInstruction) {
			return new TypeAbstraction(((SSALoadMetadataInstruction) def).getType());
		}
		if (def instanceof SSAAbstractInvokeInstruction) {
			MethodReference target = ((SSAAbstractInvokeInstruction) def).getDeclaredTarget();
			String descriptor = target.getDescriptor();
			String returnType = descriptor.substring(descriptor.indexOf(')') + 1).replace(";", "");
			return new TypeAbstraction(TypeReference.findOrCreate(target.getDeclaringClass().getClassLoader(), returnType));
		}
		// Parameters, new objects, field loads, phis and every other value get a null type in this
		// stub, whereas WALA infers their types by dataflow over the IR.
		return new TypeAbstraction(null);
	}
}
