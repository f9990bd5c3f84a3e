package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

/**
 * Combines named member rules, and subclasses decide how results combine. Names are unique map
 * keys, and iteration order is not insertion order.
 */
public abstract class BaseLogicGate extends BaseRule
{
    private HashMap<String, Rule> m_rules = new HashMap<String, Rule>();

    public BaseLogicGate()
    {
        setRuleName(null);
    }
    
    public boolean isValid()
    {
        // A gate with no rules is invalid, as is a gate holding any invalid rule.
        if(getRules().size() == 0) return false; 
        for(Rule r: getRules()) if(!r.isValid()) return false;
        return true;
    }
    
    /**
     * Check to see if the method matches this rule object
     * 
     * @param m Method to check against
     * @return true if match
     */
    public boolean isMatch(Method m)
    {
        // An empty gate never matches, even an AND gate, so analyzeRules never sees zero rules.
        if(getRules().size() == 0) return false; 
        
        return analyzeRules(m);
    }
    
    protected abstract boolean analyzeRules(Method m);
    
    /**
     * Gets the gate type
     * @return gate type
     */
    public abstract VDBEnums.RULE_GATE_TYPE getType();
    
    /**
     * Create, add, and return rule object with a generated UUID.
     * @return Rule object
     */
    public Rule createRule()
    {
        return createRule(getType().toString() +"_Rule_"+UUID.randomUUID().toString());
    }

    /**
     * Create, add, and return rule object.
     * @param name of the rule
     * @return Rule object
     */
    public Rule createRule(String name)
    {
        if(name == null || name.length() == 0) name = "Rule_"+UUID.randomUUID().toString();

        // A duplicate name gets a random UUID suffix instead of replacing the existing rule.
        if(m_rules.containsKey(name)) name += "_"+UUID.randomUUID().toString();
        m_rules.put(name, new Rule());
        m_rules.get(name).setRuleName(name);
        return m_rules.get(name);
    }
    
    /**
     * Create delete rule object
     * @return Rule object
     */
    public Rule createDeleteRule()
    {
        String name = "";
        
        if(name == null || name.length() == 0) name = "DeleteRule_"+UUID.randomUUID().toString();

        if(m_rules.containsKey(name)) name += "_"+UUID.randomUUID().toString();
        m_rules.put(name, new DeleteRule());
        m_rules.get(name).setRuleName(name);
        return m_rules.get(name);
    }
    
    /**
     * Add rule to logic gate
     * @param r rule
     */
    public void addRule(Rule r)
    {
        // A rule whose name is already in use is ignored, not replaced.
        if(!m_rules.containsKey(r.getRuleName())) m_rules.put(r.getRuleName(), r);
    }
    
    /**
     * Delete the rule from this logic gate
     * @param r Rule
     */
    public void deleteRule(Rule r)
    {
        m_rules.remove(r.getRuleName());
    }

    /**
     * Gets a list of rules
     * @return Collection of rules used
     */
    public Collection<Rule> getRules()
    {
        return m_rules.values();
    }    
    
    /**
     * Gets a rule based off a name
     * @param name Rule name
     * @return Rule object
     */
    public Rule getRule(String name)
    {
        return m_rules.get(name);
    }
    
    public String getDetailText()
    {
        StringBuffer str = new StringBuffer();
        str.append("(Gate "+getType()+":");
        for(Rule r: getRules()) str.append(r.getDetailsText());
        str.append(")");
        return str.toString();
    }
    
    public boolean applyRule(Method m) throws BadRuleException
    {
        boolean ret = false;
        // Applies every member rule without stopping early; returns true if any of them changed
        // the method.
        for(Rule r: getRules()) if(r.applyRule(m)) ret = true;
        return ret;
    }
}
