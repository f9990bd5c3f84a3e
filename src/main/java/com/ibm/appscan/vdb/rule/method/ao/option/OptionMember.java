/*
 * Contract for a rule member that tests one field of an Option against its stored value.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;

public interface OptionMember 
{
	public boolean searchOption(RULE_OPERATOR operator, Option option);
}
