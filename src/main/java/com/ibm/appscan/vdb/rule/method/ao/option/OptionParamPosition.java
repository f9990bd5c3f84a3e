/*
 * Rule member for an option's parameter. Unlike the enum-backed members it keeps the inherited
 * setRuleValue and getRuleValue, so the text is stored as given and compared against the option's
 * parameter rendered with toString.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * Rule member for the <b>Option Parameter</b> Rule Member
 * 
 * @see BaseRuleMember
 *
 */
public class OptionParamPosition  extends BaseRuleMember implements OptionMember
{
	/**
	 * Constructor
	 */
	public OptionParamPosition()
	{
		super();
	}
	
	public String getDetailName() 
	{
		return "Parameter";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionMember#searchOption(com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR, com.ibm.appscan.vdb.method.markup.ao.Option)
	 */
	public boolean searchOption(RULE_OPERATOR operator, Option option) 
	{
		return compareValues(operator, option.getParameter().toString());
	}
}
