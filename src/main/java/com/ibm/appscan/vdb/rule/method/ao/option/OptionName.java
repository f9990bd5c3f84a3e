/*
 * Rule member for an option's name. Its text passes through EnumProvider's option-name lookup both
 * when stored and when read, and searchOption compares it with an Option's name under a given
 * operator.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * Rule member for the <b>Option Name</b> Rule Member
 * 
 * @see BaseRuleMember
 *
 */
public class OptionName extends BaseRuleMember implements OptionMember
{
	/**
	 * Constructor
	 */
	public OptionName()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#getRuleValue()
	 */
	public String getRuleValue()
	{
		// A stored value is re-parsed and re-rendered so the returned text matches the enum's
		// toString form; null stays null.
		String value = super.getRuleValue();
		if(value!=null)
			value = EnumProvider.getOptionName(value).toString();
			
		return value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#setRuleValue(java.lang.String)
	 */
	public void setRuleValue(String value) throws BadRuleException
	{
		// Unrecognised names are ignored without error. When the lookup returns null the previous
		// stored value is kept, so a bad name leaves the member unchanged rather than clearing it.
		if(EnumProvider.getOptionName(value)!=null)
			super.setRuleValue((EnumProvider.getOptionName(value)).toString());
	}
	
	public String getDetailName() 
	{
		return "Name";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionMember#searchOption(com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR, com.ibm.appscan.vdb.method.markup.ao.Option)
	 */
	public boolean searchOption(RULE_OPERATOR operator, Option option) 
	{
		// Matches by comparing the option's name text with the stored value.
		return compareValues(operator, option.getOptionName().toString());
	}
}
