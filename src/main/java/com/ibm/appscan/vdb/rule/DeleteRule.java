/*
 * Rule variant whose lazily created members are delete versions: each factory hook returns the
 * delete subclass, so the inherited getters build delete members unchanged. isDelete reports true.
 * When the base match fails, matching also checks the apply groups' own search conditions.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.method.CallBackDeleteRule;
import com.ibm.appscan.vdb.rule.method.CallBackRule;
import com.ibm.appscan.vdb.rule.method.ao.ActionObjectDeleteRule;
import com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule;
import com.ibm.appscan.vdb.rule.method.ao.option.OptionDeleteRule;
import com.ibm.appscan.vdb.rule.method.ao.option.OptionRule;
import com.ibm.appscan.vdb.rule.method.properties.PropertyDeleteRule;
import com.ibm.appscan.vdb.rule.method.properties.PropertyRule;
import com.ibm.appscan.vdb.rule.method.taint.TaintDeleteRule;
import com.ibm.appscan.vdb.rule.method.taint.TaintRule;

public class DeleteRule extends Rule
{
    protected CallBackRule getCallBackRuleType()
    {
        return new CallBackDeleteRule();
    }

    protected ActionObjectRule getAoRuleType()
    {
        return new ActionObjectDeleteRule();
    }
    
    protected OptionRule getOptionRuleType()
    {
        return new OptionDeleteRule();
    }
    
    protected PropertyRule getPropertyRuleType()
    {
        return new PropertyDeleteRule();
    }
    
    protected TaintRule getTaintRuleType()
    {
        return new TaintDeleteRule();
    }
    
    public boolean isDelete()
    {
        return true;
    }
    
    /**
     * When the base check fails, any apply group with a valid search that does not match ends the
     * check with false; otherwise the base check runs again and decides.
     */
    public boolean isMatch(Method m)
    {
        if(super.isMatch(m)) return true;
        
        for(ApplyRule r: getApplyGroups())
        {
            if(r.isSearchValid())
            {
                // if search has a valid point, and the point does not match, return false
                if(!r.isMatch(m)) return false;
            }
        }
        
        // else return search
        return super.isMatch(m);
    }
}
