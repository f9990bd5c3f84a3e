/*
 * Clears the callback flag on a method that has one, returning true only when the flag was set
 * beforehand.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;

public class CallBackDeleteRule extends CallBackRule {
	
	@Override
	public boolean applyRule(Method m) throws BadRuleException {
		if (m.isCallBack()) {
			m.setCallBack(false);
			return true;
		}
		return false;
	}
}
