/*
 * Removes the taint described by the rule's source, destination and return settings from a method.
 */
package com.ibm.appscan.vdb.rule.method.taint;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;

public class TaintDeleteRule extends TaintRule {
	public boolean applyRule(Method m) throws BadRuleException {
		// With exactly one taint on the method, a successful delete also removes the
		// Attribute.Validation.None property; otherwise only the taint is deleted.
		if (m.getTaints().size() == 1) {
			try {
				if (m.deleteTaint(getSourceParameter(),
						getDestinationParameter(), isReturn())) {
					m.deleteProperty("Attribute.Validation.None");
					return true;
				}
			} catch (BadMarkupException e) {
				return false;
			}
		}
		try {
			return m.deleteTaint(getSourceParameter(), getDestinationParameter(), isReturn());
		} catch (BadMarkupException e) {
			return false;
		}
	}
}
