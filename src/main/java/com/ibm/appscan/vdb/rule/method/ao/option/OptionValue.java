package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * Class handles the <b>Option Value</b> Rule to be applied to Method OBT tags
 * 
 * @see BaseRuleMember
 *
 */
public class OptionValue extends BaseRuleMember implements OptionMember
{
	/**
	 * Constructor
	 */
	public OptionValue()
	{
		super();
	}
	
	public String getDetailName() 
	{
		return "Value";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionMember#searchOption(com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR, com.ibm.appscan.vdb.method.markup.ao.Option)
	 */
	public boolean searchOption(RULE_OPERATOR operator, Option option) 
	{
		// The option value is compared as it stands, with no enum lookup. The rule text is
		// likewise stored without normalising.
		return compareValues(operator, option.getOptionValue());
	}
}
