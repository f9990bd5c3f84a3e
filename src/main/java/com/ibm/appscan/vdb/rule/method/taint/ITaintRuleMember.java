/*
 * Contract for a rule part that tests one taint of a method under an operator.
 */
package com.ibm.appscan.vdb.rule.method.taint;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.misc.VDBEnums;

public interface ITaintRuleMember {
	boolean checkTaint(VDBEnums.RULE_OPERATOR operator, Method m, Taint t);
	
}
