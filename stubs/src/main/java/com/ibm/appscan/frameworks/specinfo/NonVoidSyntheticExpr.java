// Stand-in for com.ibm.appscan.frameworks.specinfo.NonVoidSyntheticExpr of the framework-modelling engine (not to
// be had): an expression of a call replacement that has a value.
package com.ibm.appscan.frameworks.specinfo;

/**
 * An expression with a value. Two expressions are equal when they are of one kind and read the
 * same.
 */
public abstract class NonVoidSyntheticExpr {

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
