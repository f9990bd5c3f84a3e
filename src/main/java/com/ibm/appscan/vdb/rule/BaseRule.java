/*
 * Gives rules a name and orders them by name, ignoring case. Setting a null or empty name stores
 * "Rule_" plus a random UUID instead.
 */
package com.ibm.appscan.vdb.rule;

import java.util.UUID;

public abstract class BaseRule implements Comparable<BaseRule>
{
    private String m_name;

    public BaseRule()
    {
    }

    public BaseRule(String name)
    {
        setRuleName(name);
    }
    
    public void setRuleName(String name)
    {
        if(name == null || name.length() == 0) name = "Rule_"+UUID.randomUUID().toString();
        if(name != null) m_name = name;
    }

    public String getRuleName()
    {
        return m_name;
    }

    public int compareTo(BaseRule o)
    {
        return this.getRuleName().compareToIgnoreCase(o.getRuleName());
    }
    
}
