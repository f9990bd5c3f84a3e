/*
 * Names the kinds of property on which two compared items can differ, recorded through
 * addDiffType.
 */
package com.ibm.appscan.assessment.diff.model;

public enum DiffType {
	
	SOURCE, SINK, TAINTLIST, TAINTORDER,
	
	ORDINAL, THISCLASS, CALLER, CONTEXT, METHOD, SIGNATURE, LANGUAGE, 
	
	// LIST PROPERTY TYPES
	TAINTSITE, TAINTARG, TAINTNAME, TAINTDIRECTION, 
	TRACE,
	SITE, CONFIDENCE, SEVERITY,
	VULNTYPE,
	PROPERTYLIST, 
	TRACETYPE
}
