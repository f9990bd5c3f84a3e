/*
 * String constants shared by the Node.js discovery classes: the category key, dependency folder
 * and manifest names, and type identifiers.
 */
package com.ibm.appscan.discovery.nodejs;

/**
 * Node.js constants
 */
public interface INodeJSConstants {

	/**
	 * 'category.nodejs'
	 */
	public static final String CATEGORY_NODEJS = "category.nodejs"; //$NON-NLS-1$
	
	/**
	 * Name of the dependency folder that npm discovery skips.
	 */
	public static final String NODE_MODULES = "node_modules"; //$NON-NLS-1$
	
	public static final String PACKAGE_JSON = "package.json"; //$NON-NLS-1$
	
	public static final String NODEJS_NPM = "nodesjs_npm"; //$NON-NLS-1$
	
	public static final String NODEJS = "nodejs"; //$NON-NLS-1$

}
