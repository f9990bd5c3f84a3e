package com.ibm.appscan.vdb.rule.method.properties;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;

import java.util.ArrayList;

/**
 * A Rule used to get value the Technology of a mTaint to match with
 * the result of the rule.
 */
public class TechRule extends PropertyRule{
	
	public String getDetailName()  					{ return "Technologies"; }
	
	/**
	 * Searches compare only against the method's technologies, not all of its properties.
	 */
	protected ArrayList<Property> getPropertiesForCompare(Method m){
		return m.getTechnologies();
	}
}
