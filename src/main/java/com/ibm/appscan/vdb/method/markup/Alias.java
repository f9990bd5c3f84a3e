/*
 * Pairs a Parameter parsed from a string, whose parsing can throw BadMarkupException, with a
 * boolean flag read back through isReturn.
 */
package com.ibm.appscan.vdb.method.markup;

import com.ibm.appscan.vdb.exception.BadMarkupException;

public class Alias {
	private Parameter m_parameter;
	private boolean m_return;
			
	public Alias(String parameter, boolean rtn) throws BadMarkupException {
		m_parameter = new Parameter(parameter);
		m_return = rtn;
	}
	
	public Parameter getParameter() {
		return m_parameter;
	}
	
	public boolean isReturn() {
		return m_return;
	}
}
