package com.ibm.appscan.vdb.rule.method.taint;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.rule.ApplyRule;

import java.util.Iterator;

/**
 * A Rule used to add a mTaint to a Method
 */
public class TaintRule extends ApplyRule{
	private SourceParameter m_source;
	private DestinationParameter m_dst;
	private ReturnValue m_rtn;

	
	
		
	/**
	 * Searching needs an operator and at least one of destination, source or return set.
	 */
	public boolean isSearchValid() {
		if ((getRuleOperator() == VDBEnums.RULE_OPERATOR.NULL ) || 
				!(getDst().isRuleValid() || 
				 getSource().isRuleValid() ||
				 getReturnRule().isRuleValid())) 
			return false;
			
		return true;
	}


	public boolean searchRule(Method m) {
		// With no operator every method matches.
		if (getRuleOperator() == VDBEnums.RULE_OPERATOR.NULL ) {
			return true;
		}
		Iterator iter = m.getTaints().iterator();
		while(iter.hasNext()){
			Taint t = (Taint)iter.next();
			// Only the first taint decides: any failing set member returns false, otherwise true.
			// Later taints are reached only when no member is set, which ends in false.
			boolean _ret = false;
			if(getSource().isRuleValid()){
				if(getSource().checkTaint(getRuleOperator(), m, t) == false)
					return false;
				_ret = true;
			}
			if(getDst().isRuleValid()){
				if(getDst().checkTaint(getRuleOperator(), m, t) == false)
					return false;
				_ret = true;
			}
			if(getReturnRule().isRuleValid()){
				if(getReturnRule().checkTaint(getRuleOperator(), m, t) == false)
					return false;
				_ret = true;
			}
			if(_ret)
				return true;
		}
		return false;
	}

	public String getDetailName() {
		return "Taint";
	}

	/**
	 * Constructor
	 */
	public TaintRule() {
		super();
	}


	/**
	 * Members are created lazily and registered with the base rule once, so every getter call
	 * reuses the same instance.
	 */
	private DestinationParameter getDst() {
		if(m_dst == null){
			m_dst = new DestinationParameter();
			this.addBaseRule(m_dst);
		}
		return m_dst;
	}

	/**
	 * Sets the destination parameter to match this rule
	 * @param param a parsable Parameter
	 */
	public void setDestinationParameter(String param) throws BadRuleException {
		getDst().setRuleValue(param);
	}
	
	/**
	 * Returns the name of the destination parameter
	 * @return String
	 */
	public String getDestinationParameter() {
		return getDst().getRuleValue();
	}

	private SourceParameter getSource() {
		if(m_source == null){
			m_source = new SourceParameter();
			this.addBaseRule(m_source);
		}
		return m_source;
	}


	/**
	 * Sets the source parameter to match this rule
	 * @param param a string that can be parsed as a Parameter
	 */
	public void setSourceParameter(String param) throws BadRuleException {
		getSource().setRuleValue(param);
	}
	

	/**
	 * Returns the name of the source parameter
	 * @return String
	 */
	public String getSourceParameter() {
		return getSource().getRuleValue();
	}
	
	public ReturnValue getReturnRule(){
		if(m_rtn==null){
			m_rtn  = new ReturnValue();
			this.addBaseRule(m_rtn);
		}
		return m_rtn;
	}
	/**
	 * Sets 'isReturn' to match this rule
	 * @param isReturn
	 */
	public void setReturn(boolean isReturn) throws BadRuleException{
		getReturnRule().setReturnValue(isReturn);
	}


	/**
	 * returns the value of IsReturn
	 * @return boolean
	 */
	public boolean isReturn() {
		return getReturnRule().isReturnValue();
	}



	public boolean applyRule(Method m) throws BadRuleException {
		try{
			// Once any member holds a value, all three must already exist, or a BadRuleException
			// is thrown.
			if ((m_dst != null && m_dst.isRuleValid() ) || 
					(m_source != null && m_source.isRuleValid()) ||
					(m_rtn != null && m_rtn.isRuleValid())){
				if (m_dst == null) {
					throw new BadRuleException("Destination paramater has not been set"); 	}
				if (m_source == null) {
					throw new BadRuleException("Source paramater has not been set"); 		}
				if (m_rtn == null ){
					throw new BadRuleException("Return is not set");
				}
			}
			// A newly added taint also marks the method Attribute.Validation.None unless it is not
			// susceptible to taint.
			if(m.addTaint(getSource().getRuleValue(), getDst().getRuleValue(), getReturnRule().isReturnValue())){
				if(!m.isNotSusceptibleToTaint()){
					m.addProperty("Attribute.Validation.None");
				}
				return true;
			}
			return false;
		} 
		catch (BadMarkupException e) {
			return false;	
		}
		
	}

	/**
	 * Only destination and source are required; the return flag does not affect validity.
	 */
	public boolean isRuleValid(){
		if(!getDst().isRuleValid())
			return false;
		if(!getSource().isRuleValid())
			return false;
		return true;
	}

	
	public boolean allowsContains(){ return false;}

}
