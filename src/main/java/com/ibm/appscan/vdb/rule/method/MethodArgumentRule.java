/*
 * Matches the rule value against a method's arguments, ignoring case, and tests each argument both
 * as stored and as the method's simple argument string. A set position limits EQUALS and
 * DOES_NOT_EQUAL to that one argument, while -1 makes them test every argument. searchRule handles
 * four operators (EQUALS, DOES_NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN); any other operator gives
 * false. A VDBException while building a simple argument string also gives false.
 */
package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.rule.SearchRule;

public class MethodArgumentRule extends SearchRule {
	/**
	 * -1 means no position is set, so EQUALS and DOES_NOT_EQUAL test all arguments instead of one.
	 */
	private int m_arg_pos = -1;

	public MethodArgumentRule() {}

	public void setArgPos(int i) {
		m_arg_pos = i;
	}

	public int getArgPos() {
		return m_arg_pos;
	}

	/**
	 * Argument rules always support contains
	 */
	@Override
	public boolean allowsContains() {
		return true;
	}

	/**
	 * Determines if a methods argument can be found in the list
	 * 
	 * @param m - method to check against
	 */
	public boolean searchRule(Method m) {
		if (getRuleOperator()==RULE_OPERATOR.EQUALS) {
			if (getArgPos() != -1) {
				// A position past the end of the argument list falls through to false; for
				// example, position 2 on a method with two arguments never matches.
				if (m.getArgs().size() > getArgPos()) {
					if (getRuleValue().toLowerCase().equals(
							((String) m.getArgs().get(getArgPos()))
									.toLowerCase())) {
						return true;
					} else {
						// The full form is compared first, so the simple form is built only when
						// that fails, and a conversion error cannot undo a full-form match.
						try {
							if (getRuleValue().toLowerCase().equals(
									m.getSimpleArgString(getArgPos())
											.toLowerCase())) {
								return true;
							}
						} catch (VDBException vex) {
							return false;
						}
					}
				}
			} else {
				// Without a position, every argument must equal the value in its full or its
				// simple form; a method with no arguments does not match.
				if (m.getArgs().size() > 0) {
					for (int i = 0; i < m.getArgs().size(); i++) {
						try {
							if (!getRuleValue().toLowerCase().equals(
									((String) m.getArgs().get(i))
											.toLowerCase())
									&& !getRuleValue().toLowerCase()
											.equals(m.getSimpleArgString(i)
													.toLowerCase())) {
								return false;
							}
						} catch (VDBException vex) {
							return false;
						}
					}
					//all args were checked so we're true now
					return true;
				}
			}
		} 
		if (getRuleOperator()==RULE_OPERATOR.DOES_NOT_EQUAL) {
			if (getArgPos() != -1) {
				// A position past the end gives false here as well, not true.
				if (m.getArgs().size() > getArgPos()) {
					try {
						if (!getRuleValue().toLowerCase().equals(
								((String) m.getArgs().get(getArgPos()))
										.toLowerCase())
								&& !getRuleValue().toLowerCase().equals(
										m.getSimpleArgString(getArgPos())
												.toLowerCase())) {
							return true;
						}
					} catch (VDBException vex) {
						return false;
					}
				}
			} else {
				// Every argument must differ from the value in both forms; a method with no
				// arguments gives false.
				if (m.getArgs().size() > 0) {
					for (int i = 0; i < m.getArgs().size(); i++) {
						try {
							if (getRuleValue().toLowerCase().equals(
									((String) m.getArgs().get(i))
											.toLowerCase())
									|| getRuleValue().toLowerCase().equals(
											m.getSimpleArgString(i)
													.toLowerCase())) {
								return false;
							}
						} catch (VDBException vex) {
							return false;
						}
					}
					//all args were checked so we're true now
					return true;
				}
			}
		}
		if (getRuleOperator()==RULE_OPERATOR.CONTAINS) {
				// No position check: CONTAINS scans every argument whatever position is set and
				// returns true on the first one that equals or contains the value, e.g. rule
				// "string" against argument "java.lang.String".
				for (int i = 0; i < m.getArgs().size(); i++) {
					try {
						if (getRuleValue().toLowerCase()
								.equals(
										((String) m.getArgs()
												.get(i)).toLowerCase())
								|| getRuleValue()
										.toLowerCase()
										.equals(
												m
														.getSimpleArgString(
																i)
														.toLowerCase())) {
							return true;
						} else if (((String) m.getArgs().get(i))
								.toLowerCase().contains(
										getRuleValue().toLowerCase())) {
							return true;
						} else if (m.getSimpleArgString(i)
								.toLowerCase().contains(
										getRuleValue().toLowerCase())) {
							return true;
						}
					} catch (VDBException vex) {
						//we probably couldn't convert
						return false;
					}
				}
		}
		if (getRuleOperator()==RULE_OPERATOR.DOES_NOT_CONTAIN) {
			// found gathers hits across all arguments, so one argument that equals or contains the
			// value makes the rule fail, while an empty argument list gives true.
			boolean found = false;
			for (int i = 0; i < m.getArgs().size(); i++) {
				try {
					if (getRuleValue().toLowerCase().equals(
							((String) m.getArgs().get(i)).toLowerCase())) {
						found = true;
					}
					if (getRuleValue().toLowerCase().equals(
							m.getSimpleArgString(i).toLowerCase())) {
						found = true;
					}
					if (((String) m.getArgs().get(i)).toLowerCase()
							.contains(getRuleValue().toLowerCase())) {
						found = true;
					}
					if (m.getSimpleArgString(i).toLowerCase()
							.contains(getRuleValue().toLowerCase())) {
						found = true;
					}
				} catch (VDBException vex) {
					//we probably couldn't convert
					return false;
				}
			}
			if (!found) {
				return true;
			}
		}
		// Reached by failed checks and by operators without a branch here, such as STARTS_WITH,
		// which setRuleOperator stores unchanged because allowsContains is true.
		return false;
	}
	
	public String getDetailName() {
		return "Method Arguments";
	}
	
	/**
	 * Args can't use integer RULE_OPERATORs
	 */
	@Override
	protected void validateOperator(RULE_OPERATOR type) throws BadRuleException {
		// Rejects NULL and the six integer operators with a BadRuleException and accepts every
		// other operator.
		if (type==RULE_OPERATOR.NULL ) {
			throw new BadRuleException("Cannot use NULL for a rule RULE_OPERATOR.");
		} else if (type == RULE_OPERATOR.INTEGER_EQUALS ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_NOT_EQUALS) {
			throw new BadRuleException("Cannot use an integer operator with a string rule:{0}",type.toString());
		}
	}
}
