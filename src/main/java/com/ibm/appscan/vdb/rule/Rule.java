/*
 * Builds a method-matching rule from lazily created members, named logic gates and a type. Search
 * groups decide matching and apply groups change a method. Each member getter creates its member
 * once, through an overridable factory hook, and addApplyToSearch decides whether that member also
 * becomes a search condition. isMatch requires every valid search group and every gate to match.
 * applyRule runs the valid apply groups and all gates, and reports whether any of them changed the
 * method. Subclasses change behavior by overriding these hooks.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.method.CallBackRule;
import com.ibm.appscan.vdb.rule.method.MethodRule;
import com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule;
import com.ibm.appscan.vdb.rule.method.ao.option.OptionRule;
import com.ibm.appscan.vdb.rule.method.properties.PropertyRule;
import com.ibm.appscan.vdb.rule.method.taint.TaintRule;
import com.ibm.appscan.vdb.rule.special_cases.SpecialCaseRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public class Rule extends BaseRule
{
    /**
     * Defaults to GENERAL; it is only read and written through setType and getType and takes no
     * part in matching or applying here.
     */
    private VDBEnums.RULE_TYPE m_type = VDBEnums.RULE_TYPE.GENERAL;
    
    /**
     * Both lists are created on first use by their getters; one member can sit in both, as when
     * addApplyToSearch returns true.
     */
    private ArrayList<SearchRule> m_searchGroups;    
    private ArrayList<ApplyRule> m_applyGroups;

    public Rule()
    {
        setRuleName(null);
    }

    public Rule(String name)
    {
        super(name);
    }

    /**
     * Gates are keyed by name; createLogicGate appends a random UUID on a name clash, so an
     * existing gate is never replaced.
     */
    private HashMap<String, BaseLogicGate> m_gates = new HashMap<String, BaseLogicGate>();
    
    /**
     * Each member field stays null until its getter runs, so a member that is never requested
     * takes no part in matching or applying.
     */
    private PropertyRule m_property;
    private MethodRule m_method_rule;
    private ActionObjectRule m_ao_rule;
    private OptionRule m_optionBasedTester;
    private TaintRule m_taint_rule;
    private SpecialCaseRule m_special_case;
    private CallBackRule m_call_back;
    
    /**
     * Check to see if the method matches this rule object
     * 
     * @param m Method to check against
     * @return true if match
     */
    public boolean isMatch(Method m)
    {
        // Search groups whose isSearchValid is false are skipped, so an unset member does not
        // block a match.
        for(SearchRule g: getSearchGroups())
        {
            if(g.isSearchValid())
            {
                // if search has a valid point, and the point does not match, return false
                if(!g.isMatch(m)) return false;
            }
        }
        
        // A gate with no rules returns false from isMatch, so an empty gate makes the whole rule
        // fail.
        for(BaseLogicGate gate: m_gates.values())
        {
            if(!gate.isMatch(m)) return false;
        }
        
        // With no valid search groups and no gates, the rule matches every method.
        return true;
    }
    
    /**
     * Create, add, and return logic gate. To combine rules
     * @return Logic gate specified
     */
    public BaseLogicGate createLogicGate(VDBEnums.RULE_GATE_TYPE type)
    {
        return createLogicGate(null, type);
    }

    /**
     * Create, add, and return logic gate. To combine rules
     * @return Logic gate specified
     */
    public BaseLogicGate createLogicGate(String name, VDBEnums.RULE_GATE_TYPE type)
    {
        BaseLogicGate gate;
        // Any type other than AND, including null, yields an OR gate.
        if(type == VDBEnums.RULE_GATE_TYPE.AND) gate = new AndRule();
        else gate = new OrRule();

        // A null name becomes "Rule_" plus a UUID through setRuleName; a duplicate such as "g1"
        // becomes "g1_" followed by a random UUID, so the earlier gate stays in the map.
        gate.setRuleName(name);
        if(m_gates.containsKey(gate.getRuleName())) gate.setRuleName(gate.getRuleName()+"_"+UUID.randomUUID().toString());
        m_gates.put(gate.getRuleName(), gate);

        return gate;
    }
    
    public boolean isValid()
    {
        // One valid search group is enough to make the rule valid, even when a gate is invalid.
        for(SearchRule g: getSearchGroups())
        {
            if(g.isSearchValid())
            {
                return true;
            }
        }
        
        // only the first gate is checked
        for(BaseLogicGate gate: m_gates.values())
        {
            if(!gate.isValid()) return false;
            return true;
        }
        
        // No valid search groups and no gates means the rule is invalid.
        return false;
    }

    /**
     * Gets the specified logic gate by name
     * @param name Name of logic gate
     * @return Logic gate
     */
    public BaseLogicGate getGate(String name)
    {
        return m_gates.get(name);
    }    
    
    /**
     * Collection of the gates attached to this rule
     * @return Collection of gates
     */
    public Collection<BaseLogicGate> getGates()
    {
        return m_gates.values();
    }
    
    /**
     *  Remove logic gate
     * @param name Name of the logic gate
     * @return true if removed
     */
    public boolean removeGate(String name)
    {
        if(m_gates.containsKey(name))
        {
            m_gates.remove(name);
            return true;
        }

        return false;
    }
    
    public boolean applyRule(Method m) throws BadRuleException
    {
        boolean changed = false;

        // apply rule members
        for(ApplyRule g: getApplyGroups())
        {
            // Apply groups with an invalid rule value are skipped; every valid one still runs
            // after an earlier one has changed the method, so all changes are made.
            if(g.isRuleValid())
            {
                if(g.applyRule(m)) changed = true;
            }
        }
        
        // apply gates
        for(BaseLogicGate gate: m_gates.values())
        {
            // BaseLogicGate.applyRule calls applyRule on all its rules, not only on those that
            // match.
            if(gate.applyRule(m)) changed = true;
        }
        
        // add rule to method only if rule changed the method and auto apply is enabled.
        if(changed)
        {
            // addAutoApplyRule returns false here, so the method records this rule only when a
            // subclass overrides that hook.
            if(addAutoApplyRule())
            {
                m.addRule(this);
            }
        }
        
        return changed;
    }

    protected boolean addAutoApplyRule()
    {
        return false;
    }

    /**
     * The list is built lazily, and all code reaches it through this getter, so callers never see
     * null.
     */
    private ArrayList<SearchRule> getSearchGroups()
    {
        if(m_searchGroups == null)
        {
            m_searchGroups = new ArrayList<SearchRule>();
        }
        return m_searchGroups;
    }    

    protected ArrayList<ApplyRule> getApplyGroups()
    {
        if(m_applyGroups == null)
        {
            m_applyGroups = new ArrayList<ApplyRule>();
        }
        return m_applyGroups;
    }

    /**
     * The method member always joins the search groups and never the apply groups, so it only
     * filters and never changes a method.
     */
    public MethodRule getMethodRule()
    {
        if(m_method_rule == null)
        {
            m_method_rule = new MethodRule();
            getSearchGroups().add(m_method_rule);
        }
        return m_method_rule;
    }
   
    /**
     * Created once through getAoRuleType, so subclasses choose the concrete member. It always
     * joins the apply groups, and joins the search groups only when addApplyToSearch is true. The
     * option, property, taint and call-back getters follow the same pattern.
     */
    public ActionObjectRule getActionObjectRule()
    {
        if(m_ao_rule == null)
        {
            m_ao_rule = getAoRuleType();
            if(addApplyToSearch()) getSearchGroups().add(m_ao_rule);
            
            getApplyGroups().add(m_ao_rule);
        }
        return m_ao_rule;
    }
    
    protected ActionObjectRule getAoRuleType()
    {
        return new ActionObjectRule();
    }
    
    public OptionRule getOptionRule()
    {
        if(m_optionBasedTester == null)
        {
            m_optionBasedTester = getOptionRuleType();
            if(addApplyToSearch()) getSearchGroups().add(m_optionBasedTester);
            
            getApplyGroups().add(m_optionBasedTester);            
        }
        return m_optionBasedTester;
    }

    protected OptionRule getOptionRuleType()
    {
        return new OptionRule();
    }
    
    public PropertyRule getPropertyRule()
    {
        if(m_property == null)
        {
            m_property = getPropertyRuleType();
            if(addApplyToSearch()) getSearchGroups().add(m_property);
            
            getApplyGroups().add(m_property);            
        }
        return m_property;
    }
    
    protected PropertyRule getPropertyRuleType()
    {
        return new PropertyRule();
    }
    
    public TaintRule getTaintRule()
    {
        if(m_taint_rule == null)
        {
            m_taint_rule = getTaintRuleType();
            if(addApplyToSearch()) getSearchGroups().add(m_taint_rule);
            
            getApplyGroups().add(m_taint_rule);            
        }
        return m_taint_rule;
    }
    
    protected TaintRule getTaintRuleType()
    {
        return new TaintRule();
    }
    
    /**
     * Like the method member, the special-case member is search-only.
     */
    public SpecialCaseRule getSpecialCaseRule()
    {
        if(m_special_case == null)
        {
            m_special_case = new SpecialCaseRule();                    
            getSearchGroups().add(m_special_case);            
        }
        return m_special_case;
    }
    
    public CallBackRule getCallBackRule()
    {
        if(m_call_back == null)
        {
            m_call_back = getCallBackRuleType();
            if(addApplyToSearch()) getSearchGroups().add(m_call_back);
            
            getApplyGroups().add(m_call_back);            
        }
        return m_call_back;
    }
    
    protected CallBackRule getCallBackRuleType()
    {
        return new CallBackRule();
    }
    public String getDetailsText()
    {
        StringBuilder str = new StringBuilder();
        
        str.append(getRuleName()+":");
        
        // A member held in both lists, as in a query rule, appears twice in the text.
        for(SearchRule g: getSearchGroups())
        {
            str.append(g.getDetailsText());
        }

        for(SearchRule g: getApplyGroups())
        {
            str.append(g.getDetailsText());
        }
        
        for(BaseLogicGate blg: getGates())
        {
            str.append(blg.getDetailText());
        }
        
        return str.toString();
    }
    
    /**
     * DeleteRule overrides this to return true.
     */
    public boolean isDelete()
    {
        return false;
    }

    public void setType(VDBEnums.RULE_TYPE type)
    {
        m_type = type;
    }
    
    public VDBEnums.RULE_TYPE getType()
    {
        return m_type;
    }
    
    /**
     * Returns false here, so isMatch does not check apply members; QueryRule returns true to make
     * them search conditions as well.
     */
    protected boolean addApplyToSearch()
    {
        return false;
    }
}
