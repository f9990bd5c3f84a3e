package com.ibm.appscan.vdb.rule.method.taint;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Parameter;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.BaseRuleMember;

/**
 * A Rule used to get the value of the 'Source' attribute of the mTaint of a method
 *	and match with the result of the rule.
 */
public class SourceParameter  extends BaseRuleMember implements ITaintRuleMember{
	public String getDetailName()						{ return "Source";}
	public boolean checkTaint(VDBEnums.RULE_OPERATOR operator, Method m, Taint t){
		try {
			// Both sides are rendered with method m, so the compared text can depend on the
			// method. A markup error counts as no match.
			if(compareValues(operator, new Parameter(getRuleValue()).toString(m), t.getSourceParam().toString(m)))
				return true;
		} catch (BadMarkupException e) {
			return false;
		}
		return false;
	}
	public void setRuleValue(String value)throws BadRuleException{
		super.setRuleValue(value);
	}
}
