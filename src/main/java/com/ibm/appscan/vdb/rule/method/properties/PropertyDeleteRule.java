/*
 * Deletes the property resolved from the rule value from a method, answering false when the markup
 * rejects it.
 */
package com.ibm.appscan.vdb.rule.method.properties;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;

/**
 * A Rule to delete a mProperty from a Method
 */
public class PropertyDeleteRule extends PropertyRule {
	
	public boolean applyRule(Method m) throws BadRuleException{
		try{
			// getId throws BadRuleException when the value resolves to no property.
			return m.deleteProperty(new Property(getId()));
		} 
		catch (BadMarkupException e) {
			return false;
		}
	}
}
