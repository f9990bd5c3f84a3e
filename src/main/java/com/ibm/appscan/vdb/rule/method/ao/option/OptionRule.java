/*
 * Describes an option-based tester action object as a rule made of six members: name, value,
 * parameter, operator, and min and max confidence. Setters push text into these members, and
 * getRuleActionObject reads them back to build an ActionObject holding one Option, which applyRule
 * adds to a Method. searchRule instead scans a Method's option-based testers and matches when some
 * option satisfies every member that holds a valid value, all under the single rule operator.
 */
package com.ibm.appscan.vdb.rule.method.ao.option;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.misc.VDBEnums.AO_TYPE;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_CONFIDENCE;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_NAME;
import com.ibm.appscan.vdb.misc.VDBEnums.OPTION_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.RULE_OPERATOR;
import com.ibm.appscan.vdb.misc.VDBEnums.SEVERITY;
import com.ibm.appscan.vdb.provider.EnumProvider;
import com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule;

import java.util.Iterator;

/**
 * Base Rule for an Option Based Tester
 *
 */

public class OptionRule extends ActionObjectRule
{
	/**
	 * Each member is null until its getObt accessor creates it. Reach members only through those
	 * accessors so each is registered with addBaseRule exactly once.
	 */
	private OptionName m_name;
	private OptionValue m_value;
	private OptionParamPosition m_param;
	private OptionOperator m_operator;
	private OptionMinCon m_min;
	private OptionMaxCon m_max;
	
	
	public OptionRule()
	{
		try
		{
			// Fixes the action-object type at construction. A BadRuleException is logged and not
			// rethrown, so the constructor does not throw it.
			setAoType(AO_TYPE.OptionBasedTester);
		}
		catch(BadRuleException ex)
		{
			ex.logException();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule#isSearchValid()
	 */
	public boolean isSearchValid() 
	{
		// A search is refused only when nothing at all is set: no member valid, no vulnerability
		// and default severity. Any single one of these makes the search valid.
		if(!this.getObtMaxCon().isRuleValid()
				&& !this.getObtMinCon().isRuleValid()
				&& !this.getObtName().isRuleValid()
				&& !this.getObtOperator().isRuleValid()
				&& !this.getObtParamPos().isRuleValid()
				&& !this.getObtValue().isRuleValid()
				&& this.getVulnerability()==null
				&& this.getSeverity()==SEVERITY.DEFAULT)
			return false;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule#isRuleValid()
	 */
	public boolean isRuleValid() 
	{
		// Applying needs more than searching. Name, operator, parameter, a vulnerability and a
		// non-default severity are required, while value and both confidences are optional.
		if(!this.getObtName().isRuleValid()
				|| !this.getObtOperator().isRuleValid()
				|| !this.getObtParamPos().isRuleValid()
				|| this.getVulnerability()==null
				|| this.getSeverity()==SEVERITY.DEFAULT)
			return false;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule#getRuleActionObject()
	 */
	protected ActionObject getRuleActionObject() throws BadRuleException 
	{
		try
		{
			// A fresh ActionObject is built from the current member values on every call, so
			// setter changes show up on the next apply.
			ActionObject ao = new ActionObject();
			
			ao.setAoType(AO_TYPE.OptionBasedTester);
			ao.setVulnerability(this.getVulnRule().getRuleValue());
			ao.setSeverity(this.getSevRule().getSeverity());

			//Create Option object
			Option obt = new Option();
			
			obt.setOptionName(this.getOptionName());
			obt.setOptionValue(this.getOptionValue());
			obt.setParameter(this.getOptionParameter());
			obt.setOptionOperator(this.getOptionOperator());
			
			// OPTION_CONFIDENCE.NULL means unset, so that confidence is left off the Option
			// instead of being written.
			if(this.getMaxConfidence()!=OPTION_CONFIDENCE.NULL)
				obt.setMaxCon(this.getMaxConfidence());
			if(this.getMinConfidence()!=OPTION_CONFIDENCE.NULL)
				obt.setMinCon(this.getMinConfidence());
			ao.addOption(obt);
			
			return ao;
		}
		catch(BadMarkupException bme)
		{
			// Markup errors raised while building are rewrapped so callers handle a single
			// BadRuleException type.
			throw new BadRuleException(bme);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule#applyRule(com.ibm.appscan.vdb.method.Method)
	 */
	public boolean applyRule(Method method) throws BadRuleException 
	{
		try
		{ 
			// Returns what addActionObject reports. A BadMarkupException from adding becomes
			// false, while a BadRuleException from building still propagates.
			return method.addActionObject(getRuleActionObject());
		}
		catch(BadMarkupException badm)
		{
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.vdb.rule.method.ao.ActionObjectRule#searchRule(com.ibm.appscan.vdb.method.Method)
	 */
	public boolean searchRule(Method method)
	{
		// With no rule operator every method matches, before its testers are even looked at.
		if(getRuleOperator() == RULE_OPERATOR.NULL)
			return true;
			
		// A method without option-based testers never matches.
		if(method.getOptionBaseTesters().size()==0)
			return false;
				
		if(!this.isBasicSearch())
			return false;
		
		for(ActionObject ao : method.getOptionBaseTesters())
		{
			// Each tester must first pass the inherited checkAo; only then are its options
			// compared.
			if(checkAo(ao))
			{
				for(Iterator iterator = ao.getOptions().iterator(); iterator.hasNext();)
				{
					Option o = (Option)iterator.next();
					// An option matches only if every valid member accepts it under the same
					// operator, and members without a valid value are skipped. For example, with
					// only name and min confidence set, an option must pass both, and the first
					// such option ends the search with true.
					boolean check = true;
					
					// Compare the values against the rules
					if(this.getObtName().isRuleValid())
					{
						if(!getObtName().searchOption(getRuleOperator(), o))
							check=false;
					}
					
					if(this.getObtOperator().isRuleValid())
					{
						if(!getObtOperator().searchOption(getRuleOperator(), o))
							check=false;
					}
					
					if(this.getObtValue().isRuleValid())
					{
						if(!getObtValue().searchOption(getRuleOperator(), o))
							check=false;
					}
					
					if(this.getObtParamPos().isRuleValid())
					{
						if(!getObtParamPos().searchOption(getRuleOperator(), o))
							check=false;
					}
	
					if(this.getObtMaxCon().isRuleValid())
					{
						if(!getObtMaxCon().searchOption(getRuleOperator(), o))
							check=false;
					}
					
					if(this.getObtMinCon().isRuleValid())
					{
						if(!getObtMinCon().searchOption(getRuleOperator(), o))
							check=false;
					}
					
					if(check)
						return true;					
				}
			}
		}
		
		// Reached when no option of any passing tester satisfied all set members.
		return false;
	}
	
	public String getDetailName() 
	{
		return "OBT";
	}
	
	
	private OptionName getObtName()
	{
		// Creates and registers the member on first use; later calls return that same registered
		// instance.
		if(m_name==null)
		{
			m_name = new OptionName();
			addBaseRule(m_name);
		}
		return m_name;
	}
	
	public void setOptionName(OPTION_NAME name) throws BadRuleException
	{
		// Stores the enum's toString, which the member's own setRuleValue parses and normalises
		// again.
		getObtName().setRuleValue(name.toString());
	}
	
	public OPTION_NAME getOptionName()
	{
		// The member's stored text is mapped back to OPTION_NAME through EnumProvider.
		return EnumProvider.getOptionName(getObtName().getRuleValue());
	}
	
	
	private OptionValue getObtValue()
	{
		if(m_value==null)
		{
			m_value = new OptionValue();
			addBaseRule(m_value);
		}
		return m_value;
	}
	
	public void setOptionValue(String value) throws BadRuleException
	{
		// Value and parameter are passed through as raw text with no enum normalisation.
		getObtValue().setRuleValue(value);
	}
	
	public String getOptionValue()
	{
		return getObtValue().getRuleValue();
	}
	
	
	private OptionParamPosition getObtParamPos()
	{
		if(m_param==null)
		{
			m_param = new OptionParamPosition();
			addBaseRule(m_param);
		}
		return m_param;
	}
	
	public void setOptionParameter(String param) throws BadRuleException
	{
		getObtParamPos().setRuleValue(param);
	}
	
	public String getOptionParameter()
	{
		return getObtParamPos().getRuleValue();
	}
	
	
	private OptionOperator getObtOperator()
	{
		if(m_operator==null)
		{
			m_operator = new OptionOperator();
			addBaseRule(m_operator);
		}
		return m_operator;
	}
	
	public void setOptionOperator(OPTION_OPERATOR operator) throws BadRuleException
	{
		getObtOperator().setRuleValue(operator.toString());
	}
	
	public OPTION_OPERATOR getOptionOperator()
	{
		return EnumProvider.getOptionOperator(getObtOperator().getRuleValue());
	}
	
	
	private OptionMinCon getObtMinCon()
	{
		if(m_min==null)
		{
			m_min = new OptionMinCon();
			addBaseRule(m_min);
		}
		return m_min;
	}
	
	public void setMinConfidence(OPTION_CONFIDENCE min) throws BadRuleException
	{
		getObtMinCon().setRuleValue(min.toString());
	}
	
	public OPTION_CONFIDENCE getMinConfidence()
	{
		return EnumProvider.getOptionCon(getObtMinCon().getRuleValue());
	}
	
	
	/**
	 * Unlike the other member accessors this one is public, so outside callers can also trigger
	 * its creation and registration.
	 */
	public OptionMaxCon getObtMaxCon()
	{
		if(m_max==null)
		{
			m_max = new OptionMaxCon();
			addBaseRule(m_max);
		}
		return m_max;
	}
	
	public void setMaxConfidence(OPTION_CONFIDENCE max) throws BadRuleException
	{
		getObtMaxCon().setRuleValue(max.toString());
	}
	
	public OPTION_CONFIDENCE getMaxConfidence()
	{
		return EnumProvider.getOptionCon(getObtMaxCon().getRuleValue());
	}
	
	
	/**
	 * Text overloads parse through EnumProvider and delegate to the enum setters, which call
	 * toString on the result. Text the lookup turns into null would throw NullPointerException
	 * there.
	 */
	public void setOptionName(String text) throws BadRuleException
	{
		setOptionName(EnumProvider.getOptionName(text));
	}
	
	public void setOptionOperator(String text) throws BadRuleException
	{
		setOptionOperator(EnumProvider.getOptionOperator(text));
	}
	
	public void setMinConfidence(String text) throws BadRuleException
	{
		setMinConfidence(EnumProvider.getOptionCon(text));
	}
	
	public void setMaxConfidence(String text) throws BadRuleException
	{
		setMaxConfidence(EnumProvider.getOptionCon(text));
	}
}
