/*
 * Reuses the parent's members, validity check and search, and differs only in applying. It builds
 * the same action object that the add rule builds and deletes it.
 */
package com.ibm.appscan.vdb.rule.method.ao;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;

/**
 * Delete variant of ActionObjectRule: removes the action object built from the rule's members.
 */
public class ActionObjectDeleteRule extends ActionObjectRule
{
	/**
	 * @return true when the method held the action object and it was removed
	 */
	@Override
	public boolean applyRule(Method m) throws BadRuleException
	{
		// A BadRuleException from building the object propagates, and the add path's catch does
		// not apply here.
		return m.deleteActionObject(getRuleActionObject());
	}
}
