package com.ibm.appscan.vdb.rule;

import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums.AO_TYPE;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_CONFIDENCE;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_NAME;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;

import java.util.ArrayList;

/**
 * Base Class used to define rules associated with vulnerability methods definitions.
 * These rules include things like:
 * <UL>
 * <LI>Signature rules</LI>
 * <LI>Return rules</LI>
 * <LI>Argument rules</LI>
 * <LI>Argument count rules</LI>
 * </UL>
 *
 */
public abstract class SearchRule extends BaseRuleMember {
	/**
	 * All child groups
	 */
	private ArrayList<SearchRule> m_groups;
	/**
	 * Base rules of this group. Like m_groups, the list is created on first access, so the getters
	 * never return null.
	 */
	private ArrayList<BaseRuleMember> m_base_rules;
	/**
	 * RULE_OPERATOR used to determine how you should apply the rule value
	 */
	private RULE_OPERATOR m_rule_operator = RULE_OPERATOR.NULL;

	/**
	 * Sets the RULE_OPERATOR used by this rule group and it's base rules while compairing 
	 * rule values 
	 * @param type the RULE_OPERATOR to use
	 * @throws BadRuleException 
	 */
	public void setRuleOperator(RULE_OPERATOR type) throws BadRuleException {
		
		//validate
		validateOperator(type);

		// When the subclass disallows contains, substring operators are downgraded instead of
		// rejected: CONTAINS, STARTS_WITH and ENDS_WITH become EQUALS, and their negations become
		// DOES_NOT_EQUAL. Any other operator is stored as given.
		if (!allowsContains()) {
			if (type==RULE_OPERATOR.CONTAINS ||
					type==RULE_OPERATOR.ENDS_WITH ||
					type==RULE_OPERATOR.STARTS_WITH){
				
				// For example, STARTS_WITH "java" on such a rule is stored as EQUALS "java" and
				// then needs an exact match.
				m_rule_operator = RULE_OPERATOR.EQUALS;
			} else if (type==RULE_OPERATOR.DOES_NOT_CONTAIN ||
					type==RULE_OPERATOR.DOES_NOT_END_WITH ||
					type==RULE_OPERATOR.DOES_NOT_START_WITH) {
				
				m_rule_operator = RULE_OPERATOR.DOES_NOT_EQUAL;
			}else {
				m_rule_operator= type;
			}
		} else {
			m_rule_operator= type;
		}

	}
	
	/**
	 * Does this rule allow RULE_OPERATORs such as contains, not contains, starts/ends with
	 * @return true if this needs contains
	 */
	public abstract boolean allowsContains();

	/**
	 * Returns the RULE_OPERATOR used by this rule 
	 * @return the RULE_OPERATOR used by this rule
	 */
	public RULE_OPERATOR getRuleOperator() {
		return m_rule_operator;
	}

	/**
	 * Gets the groups in this group
	 * @return ArrayList of groups
	 */
	protected ArrayList<SearchRule> getGroups() {
		// Lazy creation means a rule with no children costs no list, and callers can iterate
		// without a null check.
		if (m_groups == null) {
			m_groups = new ArrayList<SearchRule>();
		}
		return m_groups;
	}

	/**
	 * Gets the base rules in this group
	 * @return ArrayList of base rules
	 */
	protected ArrayList<BaseRuleMember> getBaseRules() {
		if (m_base_rules == null) {
			m_base_rules = new ArrayList<BaseRuleMember>();
		}
		return m_base_rules;
	}

	/**
	 * Determines if this group can be run against a method. This
	 * is determined based on the child groups/rules.
	 * @return true if a child group is valid, or if the RULE_OPERATOR is not null
	 *         and there are base rules or this rule is valid
	 */
	public boolean isSearchValid() {
		// Any search-valid child group makes this group valid, even when this group's own operator
		// is still NULL.
		if (getGroups().size() > 0) {
			for (SearchRule g : getGroups()) {
				if (g.isSearchValid()) {
					return true;
				}
			}
		}
		//RULE_OPERATOR is required when doing a search.
		if (getRuleOperator()==RULE_OPERATOR.NULL) {
			return false;
		}

		if(getBaseRules().size() > 0) {
			for (BaseRuleMember g : getBaseRules()) {
				if (g.isRuleValid()) {
					return true;
				}
			}

		} else {
			// With no base rules, validity falls back to this rule's own value.
			return isRuleValid();
		}
		return true;
	}

	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param methodType - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(AO_TYPE methodType) {
		return compareValues(getRuleOperator(), methodType);
	}
	
	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param name - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(OPTION_NAME name) {
		// Enum values are compared by their toString text, so they go through the same string
		// operator logic.
		return compareValues(name.toString());
	}
	
	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param con - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(OPTION_CONFIDENCE con) {
		return compareValues(con.toString());
	}
	
	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param op - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(OPTION_OPERATOR op) {
		return compareValues(op.toString());
	}
	
	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param methodSev - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(SEVERITY methodSev) {
		return compareValues(methodSev.toString());
	}

	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param methodValue - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(boolean methodValue) {
		// Booleans are compared as the text "true" or "false".
		return compareValues(Boolean.toString(methodValue));
	}
	
	/**
	 * Compares a method value with this rule value using the rules RULE_OPERATOR
	 * @param methodValue - method value to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(String methodValue) {
		return compareValues(getRuleOperator(), methodValue);
	}
	
	/**
	 * Compares method values with this rule value using the rules RULE_OPERATOR
	 * @param methodValues - method values to compair
	 * @return true if matches, false if not. 
	 */
	protected boolean compareValues(ArrayList<String> methodValues) {
		return compareValues(getRuleOperator(), methodValues);
	}
	
	/**
	 * Compares two integer values with the rule operator
	 * @param ruleValue rule value
	 * @param methodValue method value
	 * @return true if match, false if not
	 */
	public boolean compareValues(int ruleValue, int methodValue) {
		// The rule value is the left operand and the method value the right. With
		// INTEGER_GREATER_THAN, the test is ruleValue > methodValue.
		return compareValues(getRuleOperator(), ruleValue, methodValue);
	}

	/**
	 * Does this rule match a method
	 * @param m method to check
	 * @return true if the method matches, false if not
	 */
	protected abstract boolean searchRule(Method m);

	/**
	 * Checks to see if the rule is valid and if it is, runs the search rule.
	 * @param m method to check
	 * @return true if the rule is valid and the method matches, false if not
	 */
	public boolean isMatch(Method m) {
		// An invalid rule never matches, so searchRule implementations may assume an operator and
		// a value are set.
		if (!isSearchValid()) {
			return false;
		}
		return searchRule(m);
	}

	/**
	 * Logical AND over the child groups. It is false when there are no groups. Groups that are not
	 * search-valid are skipped, so if groups exist but none is valid, the result is true.
	 */
	protected boolean checkGroups(Method m) {
		if (getGroups().size()==0) {
			return false;
		}

		for (SearchRule rule : getGroups()) {
			if (rule.isSearchValid()) {
				// Calls searchRule directly, because validity was already checked just above.
				if (!rule.searchRule(m)) {
					return false;
				} 
			}
		}
		return true;
	}

	/**
	 * Adds a search group to the group
	 * @param g group ot add
	 */
	protected void addSearchGroup(SearchRule g) {
		getGroups().add(g);
	}
	
	protected void addBaseRule(BaseRuleMember rule) {
		getBaseRules().add(rule);
	}

	/**
	 * Gets the details text for this specific rule.
	 * @return string containing the details
	 */
	public String getDetailsText() {

		//there are details if either this has base rules or has groups with base rules 
		StringBuffer details = new StringBuffer(150);
		
		// Produces text shaped like "{Name OP: value}", or "{Name OP: [Sub: v][Sub2: w]}" when
		// base rules exist. Base rules that are not valid are left out.
		if (isRuleValid()) {

			details.append("{" + getDetailName());

			if (getRuleOperator() != RULE_OPERATOR.NULL) {
				details.append(" " + getRuleOperator() + ": ");
			} else {
				details.append(": ");
			}

			if (getBaseRules().size() > 0) {
				for (BaseRuleMember g : getBaseRules()) {
					if (g.isRuleValid()) {
						details.append("[" + g.getDetailName());
						details.append(": ");
						details.append(g.getRuleValue());
						details.append("]");
					}
				}
			} else {	
				details.append(getRuleValue());
			}

			details.append("}");
		}

		// Child group details follow this rule's own block, in the order the groups were added.
		for (SearchRule g : getGroups()) {
			if (g.getDetailsText() != null) {
				details.append(g.getDetailsText());
			}
		}
		details.append(getApplyGroupsDetail());

		if (getRuleValue() != null && getRuleValue().length() > 0) {
			details.append("}");
		}

		return details.toString();
	}

	/**
	 * Extra detail text appended by subclasses
	 * @return the extra details, empty by default
	 */
	protected String getApplyGroupsDetail()  { return ""; }

	/**
	 * Check to see if this rule is the same as another rule. 
	 * Same means that it's the same class and the rule value
	 * and RULE_OPERATOR is the same
	 * @param obj object to check
	 */
	@Override
	public boolean equals(Object obj) {
		// Two SearchRules are equal only if super.equals holds and the operators are identical.
		// Any other object is left to super.equals.
		if (obj instanceof SearchRule) {
			SearchRule method = (SearchRule) obj;
			if (super.equals(obj)) {
				if (getRuleOperator()==method.getRuleOperator()) {
					return true;
				} else {
					return false;
				}
			}
		}
		return super.equals(obj);
	}
	
	/**
	 * String rules accept every operator except NULL and the INTEGER_* family. Integer-valued
	 * rules override this.
	 */
	protected void validateOperator(RULE_OPERATOR type) throws BadRuleException {
		if (type==RULE_OPERATOR.NULL ) {
			throw new BadRuleException("Cannot use NULL for a rule RULE_OPERATOR.");
		} else if (type == RULE_OPERATOR.INTEGER_EQUALS ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN ||
				type == RULE_OPERATOR.INTEGER_GREATER_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN ||
				type == RULE_OPERATOR.INTEGER_LESS_THAN_EQUALS ||
				type == RULE_OPERATOR.INTEGER_NOT_EQUALS) {
			throw new BadRuleException("Cannot use an integer operator with a string rule:{0}",type.toString());
		}
	}

}
