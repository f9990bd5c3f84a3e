/*
 * Describes one action object through five lazily created members, kept as base rules of the
 * parent ApplyRule. Searching compares the valid members with each action object on a method, and
 * negated operators flip the loop's meaning. Applying builds an ActionObject from the member
 * values and adds it. Setters store text in the members and getters parse it back, so the members
 * hold the rule's entire state.
 */
package com.ibm.appscan.vdb.rule.method.ao;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.misc.VDBEnums.AO_TYPE;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.ApplyRule;
import com.ibm.appscan.vdb.rule.BaseRuleMember;
import com.ibm.appscan.vdb.rule.BooleanRule;

/**
 * Rule that finds methods by their action objects and adds an action object built from its
 * members (type, vulnerability, severity, parameter and return flag) to a method. Each member is
 * created and registered as a base rule on first use.
 */
public class ActionObjectRule extends ApplyRule
{
	/**
	 * Each member field stays null until its getter first runs, and that getter also registers it
	 * with addBaseRule. Code that reads these fields directly would skip the registration.
	 */
	private AoTypeMember m_type;
	private SeverityMember m_sev;
	private VulnerabilityMember m_vuln;
	private ParameterMember m_param;
	private ReturnMember m_return;

	/** {@inheritDoc} */
	public String getDetailName()
	{
		return "Action Object";
	}

	/** {@inheritDoc} */
	public boolean allowsContains()
	{
		return true;
	}

	/**
	 * Applying needs the type, the vulnerability and the severity that an action object requires.
	 */
	@Override
	public boolean isRuleValid()
	{
		// The getters called here create and register the type, vulnerability and severity members
		// if they are absent. Example: with type and vulnerability set but severity unset,
		// severity is DEFAULT and the rule is invalid.
		return getAoType() != AO_TYPE.DEFAULT && getVulnerability() != null && getSeverity() != SEVERITY.DEFAULT;
	}

	/**
	 * Adds the action object built from this rule to the method.
	 * @return true when the method changed, false when the markup was refused
	 */
	@Override
	public boolean applyRule(Method m) throws BadRuleException
	{
		try
		{
			// Building the object can still throw BadRuleException, which propagates. Only a
			// BadMarkupException from adding is reported as false.
			return m.addActionObject(getRuleActionObject());
		}
		catch(BadMarkupException e)
		{
			return false;
		}
	}

	/**
	 * A basic search finds a method holding an action object whose set members all match. A
	 * negated operator (does not ...) needs every action object of the method to pass instead.
	 */
	@Override
	protected boolean searchRule(Method m)
	{
		// Trace with action objects A (checkAo true) then B (false). A basic operator stops at A
		// and returns true. A negated operator passes A, stops at B because false equals
		// isBasicSearch, and returns false. With no action objects, basic gives false and negated
		// gives true.
		for(ActionObject ao : m.getAllActionObjects())
		{
			if(checkAo(ao) == isBasicSearch())
				return isBasicSearch();
		}
		return !isBasicSearch();
	}

	/**
	 * @return true unless the rule operator is one of the negated string operators
	 */
	protected boolean isBasicSearch()
	{
		RULE_OPERATOR op = getRuleOperator();
		// Only these four operators count as negated, and every other operator gives a basic
		// search.
		return op != RULE_OPERATOR.DOES_NOT_EQUAL && op != RULE_OPERATOR.DOES_NOT_CONTAIN
				&& op != RULE_OPERATOR.DOES_NOT_START_WITH && op != RULE_OPERATOR.DOES_NOT_END_WITH;
	}

	/**
	 * Compares every set member with the action object using the rule operator.
	 * @return true when all set members match
	 */
	protected boolean checkAo(ActionObject ao)
	{
		// Members whose isRuleValid is false are skipped, so an unset member never fails the
		// check. With no valid member, every action object passes.
		if(getTypeRule().isRuleValid() && !compareValues(getRuleOperator(), getTypeRule().getRuleValue(), ao.getAoType().toString()))
			return false;
		if(getSevRule().isRuleValid() && !compareValues(getRuleOperator(), getSevRule().getRuleValue(), ao.getSeverity().toString()))
			return false;
		// The vulnerability is compared as a name string, with no enum conversion.
		if(getVulnRule().isRuleValid() && !compareValues(getRuleOperator(), getVulnerability(), ao.getVulnerability()))
			return false;
		// An action object without a parameter is compared as null, so compareValues decides how a
		// set parameter fares against it.
		if(getParamRule().isRuleValid() && !compareValues(getRuleOperator(), getParameter(), ao.getParameter() == null ? null : ao.getParameter().toString()))
			return false;
		// The return flag is compared as the text "true" or "false".
		if(getReturnRule().isRuleValid() && !compareValues(getRuleOperator(), getReturnRule().getRuleValue(), Boolean.toString(ao.isReturn())))
			return false;
		return true;
	}

	/**
	 * Builds the action object this rule adds or deletes.
	 * @throws BadRuleException when the members do not make a valid action object
	 */
	protected ActionObject getRuleActionObject() throws BadRuleException
	{
		try
		{
			// Type, vulnerability and severity are always passed in, even when DEFAULT or null.
			// Their setters may then throw BadMarkupException, which is rethrown as
			// BadRuleException.
			ActionObject ao = new ActionObject();
			ao.setAoType(getAoType());
			ao.setVulnerability(getVulnerability());
			ao.setSeverity(getSeverity());
			// Parameter and return flag are optional and are left untouched on the action object
			// when unset.
			if(getParameter() != null)
				ao.setParam(getParameter());
			if(getReturnRule().isRuleValid())
				ao.setReturn(getReturnRule().isReturnValue());
			return ao;
		}
		catch(BadMarkupException e)
		{
			throw new BadRuleException(e);
		}
	}

	/** Sets the action object type */
	public void setAoType(AO_TYPE type) throws BadRuleException
	{
		// Stored as the enum's string, which getAoType parses back through EnumProvider.
		getTypeRule().setRuleValue(type.toString());
	}

	/** @return the action object type, DEFAULT when unset */
	public AO_TYPE getAoType()
	{
		return EnumProvider.getAoType(getTypeRule().getRuleValue());
	}

	/** Sets the severity */
	public void setSeverity(SEVERITY sev) throws BadRuleException
	{
		getSevRule().setRuleValue(sev.toString());
	}

	/** @return the severity, DEFAULT when unset */
	public SEVERITY getSeverity()
	{
		return getSevRule().getSeverity();
	}

	/** Sets the vulnerability name */
	public void setVulnerability(String vuln) throws BadRuleException
	{
		getVulnRule().setRuleValue(vuln);
	}

	/** @return the vulnerability name, or null when unset */
	public String getVulnerability()
	{
		return getVulnRule().getRuleValue();
	}

	/** Sets the parameter the action object relates to */
	public void setParameter(String param) throws BadRuleException
	{
		getParamRule().setRuleValue(param);
	}

	/** @return the parameter, or null when unset */
	public String getParameter()
	{
		return getParamRule().getRuleValue();
	}

	/** Sets whether the action object relates to the return value */
	public void setReturn(boolean rtn) throws BadRuleException
	{
		getReturnRule().setReturnValue(rtn);
	}

	/** @return the return flag member */
	public BooleanRule getReturnRule()
	{
		// Later calls find the field already set, so each member is added to the base rules only
		// once.
		if(m_return == null)
		{
			m_return = new ReturnMember();
			addBaseRule(m_return);
		}
		return m_return;
	}

	/** @return the vulnerability member; its value is the vulnerability name */
	protected BaseRuleMember getVulnRule()
	{
		if(m_vuln == null)
		{
			m_vuln = new VulnerabilityMember();
			addBaseRule(m_vuln);
		}
		return m_vuln;
	}

	/** @return the severity member */
	protected SeverityMember getSevRule()
	{
		if(m_sev == null)
		{
			m_sev = new SeverityMember();
			addBaseRule(m_sev);
		}
		return m_sev;
	}

	private AoTypeMember getTypeRule()
	{
		if(m_type == null)
		{
			m_type = new AoTypeMember();
			addBaseRule(m_type);
		}
		return m_type;
	}

	private ParameterMember getParamRule()
	{
		if(m_param == null)
		{
			m_param = new ParameterMember();
			addBaseRule(m_param);
		}
		return m_param;
	}

	/** Member holding the severity text */
	public static class SeverityMember extends BaseRuleMember
	{
		/** {@inheritDoc} */
		public String getDetailName()
		{
			return "Severity";
		}

		/** @return the severity, DEFAULT when unset */
		public SEVERITY getSeverity()
		{
			// Parses the stored text on every call instead of caching an enum, so it always
			// reflects the latest setSeverity.
			return EnumProvider.getSeverity(getRuleValue());
		}

	}

	private static class AoTypeMember extends BaseRuleMember
	{
		public String getDetailName()
		{
			return "Type";
		}
	}

	private static class VulnerabilityMember extends BaseRuleMember
	{
		public String getDetailName()
		{
			return "Vulnerability";
		}
	}

	private static class ParameterMember extends BaseRuleMember
	{
		public String getDetailName()
		{
			return "Parameter";
		}
	}

	/**
	 * Extends BooleanRule, which supplies setReturnValue and isReturnValue, rather than
	 * BaseRuleMember.
	 */
	private static class ReturnMember extends BooleanRule
	{
		public String getDetailName()
		{
			return "Return";
		}
	}
}
