/*
 * Only its type sets it apart from StringPattern. ConfiguredScanWriter checks for this type to
 * keep the pattern out of saved files.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.StringPattern;

/**
 * A pattern handed down from a parent target. It applies like any other but is not saved, because
 * the parent hands it down again on the next discovery.
 */
class TransientStringPattern extends StringPattern {

	TransientStringPattern(String str) {
		super(str);
	}
}
