/*
 * Search rule over the method's package name. compareValues applies the rule's operator and value,
 * and contains-type operators are allowed.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.SearchRule;

/**
 * Matches the method's package name against the rule value.
 */
public class PackageRule extends SearchRule {

	@Override
	public boolean searchRule(Method m) {
		// Only the package part is compared, so class and method names never affect a match.
		return compareValues(m.getPackageName());
	}

	/** {@inheritDoc} */
	public String getDetailName() {
		return "Package Name";
	}

	/** Package prefixes may match, so contains-type operators are kept. */
	public boolean allowsContains() {
		return true;
	}
}
