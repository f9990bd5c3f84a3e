/*
 * Resolves a rule's text value to a property id, then either adds that property to a method or
 * checks the method's properties for one matching it under the rule operator.
 * getPropertiesForCompare supplies the list to check, and subclasses override it to narrow that
 * list.
 */
package com.ibm.appscan.vdb.rule.method.properties;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.rule.ApplyRule;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Rule used to get value the mProperty of a method
 */
public class PropertyRule extends ApplyRule{
	
	public String getDetailName()  					{ return "Property"; }

	public boolean applyRule(Method m) throws BadRuleException              			{ try{{ return m.addProperty(new Property(getId()) );}} catch (BadMarkupException e) {return false;} }
	
	public void setRuleValue(String value)throws BadRuleException{
		super.setRuleValue(value);
		// Validates that the value resolves to a known property
		getId();
	}
	
	protected boolean searchRule(Method m) {
		
		Iterator iterator = getPropertiesForCompare(m).iterator();
		while (iterator.hasNext()) {
			Property p = (Property) iterator.next();
			try {
				// Returns on the first matching property; an empty list falls through to false.
				if(compareValues(getRuleOperator(), getId(), p.getPropertyId()))
					return true;
			} catch (BadRuleException e) {
				// A failed id lookup ends the check as a non-match instead of propagating.
				return false;
			}
		}
		return false;
	}
protected ArrayList<Property> getPropertiesForCompare(Method m){
		
		return m.getAllProperties();
	}
	
	public boolean allowsContains(){ return false;}
	
	protected int getId() throws BadRuleException{
		
		int id = 0;
		try{
			// A result of zero means not found, so each fallback runs only while id is still zero:
			// value X tries Mechanism.X, then Technology.X, then X itself.
			id = VdbProvider.getPropertyProvider().getPropertyId("Mechanism." + getRuleValue() );
			if (id == 0)
				id = VdbProvider.getPropertyProvider().getPropertyId("Technology." + getRuleValue() );
			if(id == 0)
				id = VdbProvider.getPropertyProvider().getPropertyId(getRuleValue());
		}
		 catch (VDBGeneralException e) {
			throw new BadRuleException(e);
		}
		if(id == 0)
			throw new BadRuleException("Invalid property:" + getRuleValue());
		return id;
	}
}
