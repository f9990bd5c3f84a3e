/*
 * Decides whether a Method matches a set of selected special-case flags covering membership,
 * static, constructor, getter/setter, markup, sinks, sources, taints, technologies, mechanisms,
 * action objects, properties, option-based testers and callbacks. The selected flags live in one
 * list shared by all members. Adding a flag sets the rule operator to EQUALS, and removing the
 * last one resets it to NULL. searchRule passes every method while no flag is selected and
 * otherwise delegates to searchSpecialCase, which runs the checks in a fixed order. getDetailsText
 * renders the selected flags for display.
 */
package com.ibm.appscan.vdb.rule.special_cases;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.misc.VDBEnums.SPECIAL_CASES;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.rule.SearchRule;

import java.util.ArrayList;

public class SpecialCaseRule extends SearchRule{

	/**
	 * Selected flags. add does not check for duplicates, and remove drops only the first match, so
	 * a flag added twice stays selected after one removal.
	 */
	public ArrayList<VDBEnums.SPECIAL_CASES> m_special_cases =
		new ArrayList<VDBEnums.SPECIAL_CASES>();
	
	@Override
	public boolean searchRule(Method m) {
		// With no flag selected every method matches, although isRuleValid reports the rule as
		// invalid in that state.
		if (hasSpecialCase()){
			return searchSpecialCase(m);
		}
		return true;
	}

	@Override
	public boolean isRuleValid() {
		return this.isSearchValid();
	}

	@Override
	public boolean isSearchValid() {
		return hasSpecialCase();
	}

	@Override
	public boolean allowsContains() {
		return false;
	}

	@Override
	public String getDetailName() {
		return "Special Cases";
	}

	public void setSpecialCase(SPECIAL_CASES specialCase) 
							throws BadRuleException {
		// The operator is set before the add, so if setRuleOperator throws, the flag is not
		// recorded.
		this.setRuleOperator(VDBEnums.RULE_OPERATOR.EQUALS);
		this.m_special_cases.add(specialCase);
	}
	
	public void removeSpecialCase(SPECIAL_CASES sc)
									throws BadRuleException {
		m_special_cases.remove(sc);
		// The operator goes back to NULL only once the list is empty.
		if (m_special_cases.size() == 0){
			setRuleOperator(VDBEnums.RULE_OPERATOR.NULL);
		}
	}
	
	public boolean isSpecialCase(SPECIAL_CASES specialCase){
		return m_special_cases.contains(specialCase);
	}
	
	public boolean hasSpecialCase(){
		if (m_special_cases.size() == 0){
			return false;
		}
		return true;
	}
	
	@Override
	public String getDetailsText(){
		if (hasSpecialCase()){
			StringBuffer result = new StringBuffer(100);
			result.append("{"+getDetailName()+": ");
			// Walking the enum rather than the list gives enum declaration order and prints a
			// duplicated flag once.
			for (SPECIAL_CASES sc : SPECIAL_CASES.values()){
				if (this.isSpecialCase(sc)){
					result.append(sc.displayName()+",");
				}
			}
			// At least one flag matched, so the last character is always the trailing comma,
			// giving e.g. "{Special Cases: A,B}".
			if (result.length() > 0){
				result.deleteCharAt(result.length()-1);
			}
			result.append("}");
			return result.toString();
		}
		// Returns null rather than an empty string when nothing is selected.
		return null;
	}
	
	/**
	 * Checks are ANDed: the first selected flag the method fails returns false. Opposite flags
	 * such as IS_MEMBER with NOT_MEMBER can never both pass.
	 */
	private boolean searchSpecialCase(Method method){
		if (isSpecialCase(SPECIAL_CASES.IS_MEMBER)){
			try {
				if (!method.isMember()){
					return false;
				}
			} catch (BadMarkupException e) {
				// Bad markup while testing membership counts as no match.
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_MEMBER)){
			try {
				if (method.isMember()){
					return false;
				}
			} catch (BadMarkupException e) {
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.IS_STATIC)){
			if (!method.isStatic()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_STATIC)){
			if (method.isStatic()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.IS_CONSTRUCTOR)){
			if (!method.isConstructor()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_CONSTRUCTOR)){
			if (method.isConstructor()){
				return false;
			}
		}
		
		// getter/setter cases decide the result on their own
		if (isSpecialCase(SPECIAL_CASES.IS_GETTER)){
			try {
				// A method counts as a getter if it is flagged as one or the provider classifies
				// it as one. Any VDBException rejects it. Because this block returns, flags
				// checked after it are ignored.
				if (method.isGetter() || VdbProvider.isGetterType(method)){
					return true;
				}
			} catch (VDBException e) {
				return false;
			}
			return false;
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_GETTER)){
			try{
				if (method.isGetter() || VdbProvider.isGetterType(method)){
					return false;
				}
			} catch (VDBException e) {
				return false;
			}
			return true;
		}
		if (isSpecialCase(SPECIAL_CASES.IS_SETTER)){
			try{
				if (method.isSetter() || VdbProvider.isSetterType(method)){
					return true;
				}
			} catch (VDBException e) {
				return false;
			}
			return false;
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_SETTER)){
			try {
				if (method.isSetter() || VdbProvider.isSetterType(method)){
					return false;
				}
			} catch (VDBException e) {
				return false;
			}
			return true;
		}
		if (isSpecialCase(SPECIAL_CASES.IS_MARKED_UP)){
			if (!method.isMarkedUp()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_MARKED_UP)){
			if (method.isMarkedUp()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_SINK)){
			if (method.getSinks().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_SINK)){
			if (method.getSinks().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_SOURCE)){
			if (method.getSources().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_SOURCE)){
			if (method.getSources().size() > 0){	
				return false;
			}
		}
		// A single taint does not count when the method is marked not susceptible to taint. For
		// example, one taint plus that mark gives false, while two taints pass regardless.
		if (isSpecialCase(SPECIAL_CASES.HAS_TANT_PROP)){
			if (method.getTaints().size() == 0){
				return false;
			} else if  (method.getTaints().size() == 1){ //and this method is not in the list of noTaints
							if (method.isNotSusceptibleToTaint()){
								return false;
							}
			}				
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_TAINT_PROP)){
			// Passes with no taints, or with exactly one taint on a method marked not susceptible.
			// One taint without the mark, or two or more taints, give false.
			if (method.getTaints().size() > 0){
				if (!method.isNotSusceptibleToTaint()) {
					return false;						
				} else if (method.getTaints().size() > 1) {
					return false;
				
				}
						
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_NOT_SUSCEPTIBLE_TO_TAINT)){
			if (!method.isNotSusceptibleToTaint()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_NOT_SUSCEPTIBLE_TO_TAINT)){
			if (method.isNotSusceptibleToTaint()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_TECH)){
			if (method.getTechnologies().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_TECH)){
			if (method.getTechnologies().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_MECH)){
			if (method.getMechanisms().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_MECH)){
			if (method.getMechanisms().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_NO_TRACE_AO)){
			if (method.getSimpleActionObjects().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_NO_TRACE_AO)){
			if (method.getSimpleActionObjects().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_PROPERTIES)){
			if (method.getProperties().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_PROPERTIES)){
			if (method.getProperties().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_OPTION_BASED_TESTER)){
			if (method.getOptionBaseTesters().size() == 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_OPTON_BASED_TESTER)){
			if (method.getOptionBaseTesters().size() > 0){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.HAS_CALLBACK)){
			if (!method.isCallBack()){
				return false;
			}
		}
		if (isSpecialCase(SPECIAL_CASES.NOT_HAVE_CALLBACK)){
			if (method.isCallBack()){
				return false;
			}
		}
		
		// Reached only when every selected check passed and no getter or setter flag was selected.
		return true;
	}

}
