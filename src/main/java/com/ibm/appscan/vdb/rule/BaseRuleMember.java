/*
 * Holds one rule value text and a delete flag, and supplies the comparison helpers that concrete
 * members use to test a method's values against that text. Enum and boolean values are turned into
 * strings and sent through the two-string compare, which lowercases both sides and strips "$" and
 * "." before applying the operator. Lists and integers have their own helpers. Members are
 * ordered, and tested for equality, by rule value without regard to case.
 */
package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.misc.VDBEnums;

import java.util.ArrayList;

public abstract class BaseRuleMember implements Comparable<BaseRuleMember>
{
    /**
     * Null until setRuleValue succeeds; setRuleValue refuses null but accepts empty text, which
     * isRuleValid then rejects.
     */
    private String m_rule_value;
    
    private boolean m_delete = false;
    
    public abstract String getDetailName();
    
    public void setDelete(boolean delete)
    {
        m_delete = delete;
    }

    public boolean isDelete()
    {
        return m_delete;
    }
    
    public void setRuleValue(String value) throws BadRuleException
    {
        // Rejecting null here keeps getRuleValue non-null once any value has been set.
        if(value == null) throw new BadRuleException("Cannot use null for a rule value");
        m_rule_value = value;
    }
    
    public String getRuleValue()
    {
        return m_rule_value;
    }    
    
    public boolean isRuleValid()
    {
        // Empty text is stored without error but counts as invalid here.
        if(getRuleValue() == null || getRuleValue().length() == 0) return false;
        return true;
    }
    
    protected boolean compareValues(VDBEnums.RULE_OPERATOR operator, VDBEnums.AO_TYPE methodType)
    {
        // Compares the enum's toString text against the rule value through the string path.
        return compareValues(operator, methodType.toString());
    }
    
    protected boolean compareValues(VDBEnums.RULE_OPERATOR operator, boolean methodValue)
    {
        // A boolean becomes "true" or "false", so a rule value of "TRUE" matches true after
        // lowercasing.
        return compareValues(operator, Boolean.toString(methodValue));
    }
    
    /**
     * Compare integer values.
     * @param operator   comparison operator
     * @param count      parameter count
     * @param value      value to compare against
     * @return boolean   true if match
     */
    public boolean compareValues(VDBEnums.RULE_OPERATOR operator, int count, int value)
    {
        // The test reads value OP count, so INTEGER_LESS_THAN with count 3 and value 2 gives true.
        // EQUALS and DOES_NOT_EQUAL also work here; any other operator gives false.
        boolean result = false;
        if(operator == VDBEnums.RULE_OPERATOR.INTEGER_EQUALS || operator == VDBEnums.RULE_OPERATOR.EQUALS)
        {
            if(value == count) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.INTEGER_NOT_EQUALS || operator == VDBEnums.RULE_OPERATOR.DOES_NOT_EQUAL)
        {
            if(value != count) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.INTEGER_LESS_THAN)
        {
            if(value < count) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.INTEGER_LESS_THAN_EQUALS)
        {
            if(value <= count) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.INTEGER_GREATER_THAN)
        {
            if(value > count) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.INTEGER_GREATER_THAN_EQUALS)
        {
            if(value >= count) result = true;
        }
        return result;
    }

    protected boolean compareValues(VDBEnums.RULE_OPERATOR operator, String methodValue)
    {
        return compareValues(operator, getRuleValue(), methodValue);
    }
    
    protected boolean compareValues(VDBEnums.RULE_OPERATOR operator, String rule_value, String methodValue)
    {
        // The NULL operator never matches and is checked before any normalizing.
        if(operator == VDBEnums.RULE_OPERATOR.NULL) return false;
        
        // Null on either side becomes empty text; with an empty rule value, STARTS_WITH, ENDS_WITH
        // and CONTAINS match every method value.
        if(rule_value != null) rule_value = rule_value.toLowerCase();
        else rule_value = "";

        if(methodValue != null) methodValue = methodValue.toLowerCase();
        else methodValue = "";
        
        // Rule "java.lang.Map" and method value "Java$Lang$Map" both become "javalangmap", so
        // EQUALS holds; the stripping also makes "a.b" equal "ab".
        rule_value = rule_value.replace("$", "");
        methodValue = methodValue.replace("$", "");
        rule_value = rule_value.replace(".", "");
        methodValue = methodValue.replace(".", "");
        
        boolean result = false;
        if(operator == VDBEnums.RULE_OPERATOR.EQUALS)
        {
            if(methodValue.equals(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_EQUAL)
        {
            if(!methodValue.equals(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.STARTS_WITH)
        {
            if(methodValue.startsWith(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_START_WITH)
        {
            if(!methodValue.startsWith(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.ENDS_WITH)
        {
            if(methodValue.endsWith(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_END_WITH)
        {
            if(!methodValue.endsWith(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.CONTAINS)
        {
            if(methodValue.equals(rule_value) || methodValue.contains(rule_value)) result = true;
        }
        else if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_CONTAIN)
        {
            if(!methodValue.equals(rule_value) && !methodValue.contains(rule_value)) result = true;
        }
        
        // Operators not handled above return false.
        return result;
    }
    
    protected boolean compareValues(VDBEnums.RULE_OPERATOR operator, ArrayList<String> methodValues)
    {
        boolean rtnValue = false;
        
        // CONTAINS and DOES_NOT_CONTAIN are tested element by element; other operators are tried
        // only when the list has exactly one element.
        if(operator == VDBEnums.RULE_OPERATOR.CONTAINS || operator == VDBEnums.RULE_OPERATOR.DOES_NOT_CONTAIN)
        {
            // Nothing in an empty list can contain the rule value, so CONTAINS fails and
            // DOES_NOT_CONTAIN holds.
            if(methodValues.size() == 0)
            {
                if(operator == VDBEnums.RULE_OPERATOR.CONTAINS)
                {
                    return false;
                }
                return true;
            }
            
            // Returns true if any single value satisfies the operator. For DOES_NOT_CONTAIN, every
            // element must satisfy it.
            for(String value: methodValues)
            {
                // For example, DOES_NOT_CONTAIN "log" against ["init", "readlog"] fails on
                // "readlog" and returns false at once.
                if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_CONTAIN)
                {
                    if(!compareValues(operator, value)) return false;
                }
                else if((compareValues(operator, value)))
                {
                    return true;
                }
            }
            // Every element passed DOES_NOT_CONTAIN; a CONTAINS loop that found no match falls
            // through to false.
            if(operator == VDBEnums.RULE_OPERATOR.DOES_NOT_CONTAIN) return true;
        }
        else if(methodValues.size() == 1)
        {
            // Lists of zero or several elements give false for these operators.
            return compareValues(operator, methodValues.get(0));
        }
            
        return rtnValue;
    }

    public int compareTo(BaseRuleMember o)
    {
        // Null rule values sort before non-null ones, two nulls compare equal, and otherwise
        // values compare ignoring case.
        if(getRuleValue() == null && o.getRuleValue() != null) return -1;
        else if(getRuleValue() == null)
        {
            if(o.getRuleValue() == null) return 0;
        }
        else
        {
            if(o.getRuleValue() == null) return 1;
            else return getRuleValue().compareToIgnoreCase(o.getRuleValue());
        }
        return 0;
    }
    
    public boolean equals(Object obj)
    {
        if(obj instanceof BaseRuleMember)
        {
            BaseRuleMember rule = (BaseRuleMember)obj;
            // Equality follows compareTo, so members of different subclasses with values "Foo" and
            // "foo" are equal; any other object falls back to Object identity.
            if(this.compareTo(rule) == 0) return true;
            return false;
        }
        
        return super.equals(obj);
    }
}
