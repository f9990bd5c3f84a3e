/*
 * Matches a taint's return flag against the boolean rule value using the given operator.
 */
package com.ibm.appscan.vdb.rule.method.taint;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.BooleanRule;

public class ReturnValue extends BooleanRule implements ITaintRuleMember {

	public String getDetailName() 					{ return "Return";}
	
	public boolean checkTaint(VDBEnums.RULE_OPERATOR operator, Method m, Taint t) {
		// The method argument is not used; only the taint's flag is compared.
		if(compareValues(operator, t.isReturn())){
			return true;
		}
		return false;
	}

}
