package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.rule.SearchRule;

public class ArgCountRule extends SearchRule {
	
	
	/**
	 * This reverses the base check: only the INTEGER_* operators are accepted, and anything else,
	 * including NULL, throws. Because of this, the contains downgrade in setRuleOperator never
	 * applies here.
	 */
	@Override
	protected void validateOperator(RULE_OPERATOR type) throws BadRuleException {
		if (type == RULE_OPERATOR.INTEGER_EQUALS ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_NOT_EQUALS) {
			//do nothing
		} else {
			throw new BadRuleException("Cannot use a string operator with an integer rule:{0}",type.toString());
		}
	}
	
	/**
	 * Sets the argument count to compare against
	 * 
	 * @param count
	 *            - expected argument count
	 */
	public void setArgCountValue(int count) throws BadRuleException{
		// The count is stored as the string rule value, so 3 becomes "3".
		setRuleValue(Integer.toString(count));
	}
	
	public int getArgCount() {
		// A value that is not numeric or not set yields 10000000 instead of letting parseInt
		// throw.
		if (!VdbProvider.isNumeric(getRuleValue())) {
			return 10000000;
		}
		return Integer.parseInt(getRuleValue());
	}
	

	/**
	 * Determines if a method is found
	 * 
	 * @param method
	 *            - Method to run against
	 * @return true if method match, false if not
	 */
	public boolean searchRule(Method method) {
		// The rule count is the left operand. INTEGER_LESS_THAN with a value of 3 matches methods
		// with more than 3 arguments.
		return compareValues(getArgCount(),method.getArgs().size());
	}
	
	public String getDetailName() {
		return "Argument Count";
	}
	
	/**
	 * Arg Count rules don't allow contains
	 */
	public boolean allowsContains() {
		return false;
	}

}
