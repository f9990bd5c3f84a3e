package com.ibm.appscan.discovery.jsp;

/**
 * Holds shared constants; JSPCollectorFactory uses CATEGORY_JSP both as its category and as its
 * label's message key.
 */
public interface IJSPCollectorConstants {
	
	/**
	 * Category for JSP class files
	 */
	public static final String CATEGORY_JSP = "category.jsp"; //$NON-NLS-1$
}
