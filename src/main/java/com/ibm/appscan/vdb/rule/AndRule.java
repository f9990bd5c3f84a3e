/*
 * AND logic gate that matches only when every contained rule matches, stopping at the first
 * mismatch; an empty gate never matches.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;

public class AndRule extends BaseLogicGate
{
    protected boolean analyzeRules(Method m)
    {
        for(Rule r : getRules())
        {
            if(!r.isMatch(m)) return false;
        }
        return true;
    }

    public VDBEnums.RULE_GATE_TYPE getType()
    {
        return VDBEnums.RULE_GATE_TYPE.AND;
    }
}
