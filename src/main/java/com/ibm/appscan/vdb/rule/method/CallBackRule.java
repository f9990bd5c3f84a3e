/*
 * Keeps a callback flag as this rule's string value: applyRule writes that flag onto a method, and
 * searchRule compares the method's own flag with it as text through the inherited comparison.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.ApplyRule;

public class CallBackRule extends ApplyRule {
	
	@Override
	public String getDetailName() {
		return "Call Back";
	}
	
	public boolean isCallBack() {
		// Any value other than a case-insensitive "true", null included, reads as false.
		return Boolean.parseBoolean(this.getRuleValue());
	}
	
	public void setCallBack(boolean b) throws BadRuleException{
		this.setRuleValue(Boolean.toString(b));
	}
	
	public boolean applyRule(Method m) throws BadRuleException {
		return m.setCallBack(isCallBack());
	}
	
	@Override
	public boolean allowsContains() {
		// Because this is false, setRuleOperator stores contains-style operators as EQUALS or
		// DOES_NOT_EQUAL.
		return false;
	}
	
	@Override
	protected boolean searchRule(Method m) {
		return compareValues(m.isCallBack());
	}

}
