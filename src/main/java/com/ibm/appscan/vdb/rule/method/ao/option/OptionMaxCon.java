/*
 * Rule member for an option's maximum confidence. The value is stored and read back as an
 * OPTION_CONFIDENCE name through EnumProvider, and it is matched against an Option's max
 * confidence.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_CONFIDENCE;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * Rule member for the <b>Maximum Confidence</b> Rule Member
 * 
 * @see BaseRuleMember
 *
 */
public class OptionMaxCon extends BaseRuleMember implements OptionMember
{
	public String getDetailName() 
	{
		return "Maximum Confidence";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#setRuleValue(java.lang.String)
	 */
	public void setRuleValue(String value) throws BadRuleException
	{
		// Parses the text to OPTION_CONFIDENCE and stores its toString, so every spelling the
		// lookup accepts is stored in one form. If the lookup yields null, toString throws
		// NullPointerException and nothing is stored.
		super.setRuleValue(((OPTION_CONFIDENCE)EnumProvider.getOptionCon(value)).toString());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.BaseRuleMember#getRuleValue()
	 */
	public String getRuleValue()
	{
		// An unset value stays null instead of being parsed.
		if(super.getRuleValue()!=null)
			return EnumProvider.getOptionCon(super.getRuleValue()).toString();
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.option.OptionMember#searchOption(com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR, com.ibm.appscan.vdb.method.markup.ao.Option)
	 */
	public boolean searchOption(RULE_OPERATOR operator, Option option) 
	{
		// Compares the option's max confidence, as text, with the stored value under the caller's
		// operator.
		return compareValues(operator, option.getMaxCon().toString());
	}
}
