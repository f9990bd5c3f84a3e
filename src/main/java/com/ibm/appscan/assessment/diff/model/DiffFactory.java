/*
 * Picks a differ for a pair of items; only two Assessment objects get one.
 */
package com.ibm.appscan.assessment.diff.model;

import com.ibm.appscan.assessment.model.Assessment;

public class DiffFactory {

	public static <T extends Comparable<T>> IDiff getDiffer(T baseItem, T newItem) {

		if((baseItem instanceof Assessment) && (newItem instanceof Assessment))
			return new AssessmentDiff((Assessment)baseItem, (Assessment)newItem);
		
		// Any other pair, nulls included, yields null, so callers must check.
		return null;
	}
		
}
