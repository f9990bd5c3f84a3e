/*
 * Stores a true or false flag as rule value text; reading parses it, so any text except "true"
 * (any case) reads false.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;

public abstract class BooleanRule extends BaseRuleMember
{
    public boolean isReturnValue()
    {
        return Boolean.parseBoolean(getRuleValue());
    }
    
    public void setReturnValue(boolean rtn) throws BadRuleException
    {
        setRuleValue(Boolean.toString(rtn));
    }
}
