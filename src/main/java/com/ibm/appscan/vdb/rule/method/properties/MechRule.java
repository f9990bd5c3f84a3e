package com.ibm.appscan.vdb.rule.method.properties;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;

import java.util.ArrayList;

/**
 * A Rule used to get the value of the Mechanism of a mTaint to
 * match with the result of the rule
 */
public class MechRule extends PropertyRule{
	
	public String getDetailName() {
		return "Mechanism";
	}

	/**
	 * Searches compare only against the method's mechanisms, not all of its properties.
	 */
	protected ArrayList<Property> getPropertiesForCompare(Method m) {
		return m.getMechanisms();
	}

}
