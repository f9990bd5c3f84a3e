package com.ibm.appscan.common.model;

/**
 * An element of the scan model that a {@link ScanModelVisitor} can visit.
 */
public interface IScanModelVisitable
{
	/**
	 * Passes the visitor over this element and the elements below it.
	 * 
	 * @param visitor the visitor.
	 */
	void accept(ScanModelVisitor visitor);

	/**
	 * Returns the element above this one, or null for the top.
	 * 
	 * @return the parent element, or null.
	 */
	IScanModelVisitable getParent();
}
