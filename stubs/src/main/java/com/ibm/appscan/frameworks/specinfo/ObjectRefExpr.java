// Stand-in for com.ibm.appscan.frameworks.specinfo.ObjectRefExpr of the framework-modelling engine (not to
// be had): a field of an object, or the object itself for an empty field name.
package com.ibm.appscan.frameworks.specinfo;

/**
 * "object.field", or the object when the field name is empty.
 */
public class ObjectRefExpr extends AssignableSyntheticExpr {
	private final NonVoidSyntheticExpr m_object;
	private final String m_fieldName;

	private ObjectRefExpr(NonVoidSyntheticExpr object, String fieldName) {
		m_object = object;
		m_fieldName = fieldName;
	}

	/**
	 * @param object the object
	 * @param fieldName the field, or "" for the object itself
	 * @return the expression
	 */
	public static ObjectRefExpr make(NonVoidSyntheticExpr object, String fieldName) {
		return new ObjectRefExpr(object, fieldName);
	}

	@Override
	public String toString() {
		return m_fieldName.isEmpty() ? m_object.toString() : m_object + "." + m_fieldName;
	}
}
