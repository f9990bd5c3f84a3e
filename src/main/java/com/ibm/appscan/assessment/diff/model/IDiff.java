/*
 * The contract for comparing a base item with a newer one and recording which kinds of property
 * differ.
 */
package com.ibm.appscan.assessment.diff.model;

import com.ibm.appscan.assessment.model.Diffable;

import java.util.List;

public interface IDiff {

	public int compare();
	
	public Diffable<?> getBaseItem();
	public Diffable<?> getNewItem();
	
	public void addDiffType(DiffType type);
	public List<DiffType> getDiffTypes();
}
