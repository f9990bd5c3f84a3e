/*
 * Subclasses get ordering and equality from the differ that DiffFactory returns for the pair; both
 * methods are final, so equals is true exactly when that comparison yields 0.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.diff.model.DiffFactory;

public abstract class Diffable<T> implements Comparable<Diffable<T>>{

	@SuppressWarnings("unchecked")
	@Override
	public final int compareTo(Diffable<T> property) {
		return DiffFactory.getDiffer(this, property).compare();	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final boolean equals(Object o) {
		return compareTo((Diffable<T>) o) == 0;		
	}	
}
