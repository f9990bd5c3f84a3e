/*
 * Keeps the base and new items fixed from construction and collects difference kinds in a list,
 * leaving compare() to subclasses.
 */
package com.ibm.appscan.assessment.diff.model;

import com.ibm.appscan.assessment.model.Diffable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemDiff implements IDiff {
	/** Base item that is being compared. */
	private Diffable<?> m_base;
	/** Newer item that is being compared against the base item.*/
	private Diffable<?> m_new;
	/**
	 * Starts empty for each instance, keeps insertion order and allows duplicates.
	 */
	private List<DiffType> m_diffTypes;

	public ItemDiff(Diffable<?> baseItem, Diffable<?> newItem){
		m_base = baseItem;
		m_new = newItem;
		m_diffTypes = new ArrayList<DiffType>();
	}

	@Override
	public Diffable<?> getBaseItem() {
		return m_base;
	}

	@Override
	public Diffable<?> getNewItem() {
		return m_new;
	}

	@Override
	public List<DiffType> getDiffTypes() {
		// Hands out the field itself, so changes made by callers show up here.
		return m_diffTypes;
	}

	@Override
	public void addDiffType(DiffType type) {
		m_diffTypes.add(type);
	}

	@Override
	public abstract int compare();

}
