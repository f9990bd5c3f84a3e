/*
 * Matches a method's return type against the rule value for each of the eight string operators,
 * ignoring case. Each test looks at both the full return string from getReturn and the simple form
 * from getSimpleReturn. The positive operators pass when either form passes, and the negated ones
 * pass only when both forms fail. A VDBException from either getter makes the result false.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.rule.SearchRule;

public class MethodReturnRule extends SearchRule {

	/**
	 * Checks to see if rule was found. Case is irrelevant
	 */
	public boolean searchRule(Method m) {
		// One try covers every branch, so an exception from either getter ends the search with
		// false whatever the operator is.
		try {
			if (getRuleOperator() == RULE_OPERATOR.EQUALS) {
				if (getRuleValue().toLowerCase().equals(
						m.getReturn().toLowerCase())) {
					return true;
				} else if (getRuleValue().toLowerCase().equals(
						m.getSimpleReturn().toLowerCase())) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.DOES_NOT_EQUAL) {
				if (!getRuleValue().toLowerCase().equals(
						m.getReturn().toLowerCase())
						&& !getRuleValue().toLowerCase().equals(
						m.getSimpleReturn().toLowerCase())) {
					return true;
				}
			}
			// For example, rule "java.util" matches the return type "java.util.List" after both
			// are lowercased.
			if (getRuleOperator() == RULE_OPERATOR.STARTS_WITH) {
				if (m.getReturn().toLowerCase().startsWith(
						getRuleValue().toLowerCase())) {
					return true;
				} else if (m.getSimpleReturn().toLowerCase().startsWith(
						getRuleValue().toLowerCase())) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.DOES_NOT_START_WITH) {
				if (!m.getReturn().toLowerCase().startsWith(
						getRuleValue().toLowerCase())
						&& !m.getSimpleReturn().toLowerCase().startsWith(
						getRuleValue().toLowerCase())) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.ENDS_WITH) {
				if (m.getReturn().toLowerCase().endsWith(
						getRuleValue().toLowerCase())) {
					// The full form is tested as a suffix, while the simple form must equal the
					// rule value exactly.
					return true;
				} else if (getRuleValue().toLowerCase().equals(
						m.getSimpleReturn().toLowerCase())) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.DOES_NOT_END_WITH) {
				// The negated test mirrors ENDS_WITH: no suffix on the full form and no exact
				// match on the simple form.
				if (!m.getReturn().toLowerCase().endsWith(
						getRuleValue().toLowerCase())
						&& !getRuleValue().toLowerCase().equals(
						m.getSimpleReturn().toLowerCase())) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.CONTAINS) {
				// indexOf greater than -1 is a substring test; for example, rule "list" matches
				// "java.util.ArrayList" after both are lowercased.
				if (m.getReturn().toLowerCase().indexOf(
						getRuleValue().toLowerCase()) > -1) {
					return true;
				} else if (m.getSimpleReturn().toLowerCase().indexOf(
						getRuleValue().toLowerCase()) > -1) {
					return true;
				}
			}
			if (getRuleOperator() == RULE_OPERATOR.DOES_NOT_CONTAIN) {
				if (m.getReturn().toLowerCase().indexOf(
						getRuleValue().toLowerCase()) == -1
						&& m.getSimpleReturn().toLowerCase().indexOf(
						getRuleValue().toLowerCase()) == -1) {
					return true;
				}
			}
		} catch (VDBException vex) {
			// we probably don't have a return value
			return false;
		}
		// Reached when the operator's test fails or when no branch handles the operator.
		return false;
	}
	
	public String getDetailName() {
		return "Return Type";
	}
	
	/**
	 * Return rule supports contains
	 */
	@Override
	public boolean allowsContains() {
		return true;
	}

}
