package com.ibm.appscan.common.model;

/**
 * An element of the scan model that moves from configured to transformed.
 */
public interface ITransformable
{
	/**
	 * The states of a transformable element.
	 */
	enum State
	{
		/** Nothing configured yet. */
		NEW,
		/** Configured, not yet transformed. */
		CONFIGURED,
		/** Transformed into analyzable form. */
		TRANSFORMED
	}

	/**
	 * Marks this element as transformed, or back as configured.
	 * 
	 * @param transformed true for transformed, false for configured.
	 */
	void setTransformed(boolean transformed);

	/**
	 * Returns the state of this element.
	 * 
	 * @return the state of this element.
	 */
	State getState();
}
