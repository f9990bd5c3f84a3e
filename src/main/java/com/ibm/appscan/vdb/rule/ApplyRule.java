/*
 * Search rule that can also change a method; setDelete pushes the flag to each member from
 * getBaseRules before setting its own.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;

public abstract class ApplyRule extends SearchRule
{
    public abstract boolean applyRule(Method m) throws BadRuleException;
    
    public void setDelete(boolean delete)
    {
        for(BaseRuleMember r: this.getBaseRules()) r.setDelete(delete);
        
        super.setDelete(delete);
    }
}
