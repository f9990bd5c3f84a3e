/*
 * Rule member for an option's operator. It is stored as an OPTION_OPERATOR name via EnumProvider
 * and matched against an Option's operator.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * Rule member for the <b>Option Operator</b> rule Member
 * 
 * @see BaseRuleMember
 *
 */
public class OptionOperator extends BaseRuleMember implements OptionMember
{
	/**
	 * Constructor
	 */
	public OptionOperator()
	{
		super();
	}
	
	public String getDetailName() 
	{
		return "Operator";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#setRuleValue(java.lang.String)
	 */
	public void setRuleValue(String value) throws BadRuleException
	{
		// There is no null check here as in OptionName. Text that the lookup does not resolve to a
		// non-null enum fails on toString instead of being skipped.
		super.setRuleValue(((OPTION_OPERATOR)EnumProvider.getOptionOperator(value)).toString());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#getRuleValue()
	 */
	public String getRuleValue()
	{
		// Normalises the stored text on read as well, returning null when nothing is stored.
		String value = super.getRuleValue();
		if(value != null)
			return EnumProvider.getOptionOperator(value).toString();
		return value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionMember#searchOption(com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR, com.ibm.appscan.vdb.method.markup.ao.Option)
	 */
	public boolean searchOption(RULE_OPERATOR operator, Option option) 
	{
		// Compares the option's operator, as text, using the rule operator passed in.
		return compareValues(operator, option.getOptionOperator().toString());
	}
}
