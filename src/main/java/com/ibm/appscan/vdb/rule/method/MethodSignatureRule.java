/*
 * Search rule over the full signature string. compareValues applies the rule's operator and value
 * to it, and contains-type operators are allowed.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.SearchRule;

/**
 * Matches the whole method signature against the rule value.
 */
public class MethodSignatureRule extends SearchRule {

	@Override
	public boolean searchRule(Method m) {
		// The compared text includes argument and return types, so a partial value can match any
		// of them.
		return compareValues(m.getSignature());
	}

	/** {@inheritDoc} */
	public String getDetailName() {
		return "Signature";
	}

	/** Partial signatures may match, so contains-type operators are kept. */
	public boolean allowsContains() {
		return true;
	}
}
