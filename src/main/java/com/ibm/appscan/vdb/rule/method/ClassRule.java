/*
 * Matches a method by its class name through the inherited string comparison with the rule's
 * operator, which may be contains, starts-with or ends-with.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.SearchRule;

public class ClassRule extends SearchRule {
	
	@Override
	public boolean searchRule(Method m) {
		return compareValues(m.getClassName());
	}
	
	public String getDetailName() {
		return "Class Name";
	}
	
	public boolean allowsContains() {
		return true;
	}
}
