/*
 * Builds the same option-based tester action object as OptionRule from the rule's members, but
 * asks the method to delete it rather than add it.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;

public class OptionDeleteRule extends OptionRule
{
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionRule#applyRule(com.ibm.appscan.vdb.method.Method)
	 */
	public boolean applyRule(Method method) throws BadRuleException
	{
		return method.deleteActionObject(getRuleActionObject());
	}
	
}
