/*
 * OR logic gate that matches when any contained rule matches, stopping at the first match; an
 * empty gate never matches.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;

public class OrRule extends BaseLogicGate
{
    protected boolean analyzeRules(Method m)
    {
        for(Rule r : getRules())
        {
            if(r.isMatch(m)) return true;
        }
        return false;
    }

    public VDBEnums.RULE_GATE_TYPE getType()
    {
        return VDBEnums.RULE_GATE_TYPE.OR;
    }
}
