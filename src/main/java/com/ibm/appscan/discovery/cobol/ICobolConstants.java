package com.ibm.appscan.discovery.cobol;

/**
 * Constants used by the COBOL AppScan Discovery plug-in
 *
 */
public interface ICobolConstants {
	
	/**
	 * UI category to classify the discovered application
	 */
	public static final String CATEGORY_COBOL = "category.cobol"; //$NON-NLS-1$

	/**
	 * Type of the {@link com.ibm.appscan.discovery.dir.ICustomCollector} implementation
	 */
	public static final String COBOL_COLLECTOR = "CobolCollector";
	
	/**
	 * Strategy and language type for COBOL files
	 */
	public static final String COBOL = "Cobol";
	
	

}
