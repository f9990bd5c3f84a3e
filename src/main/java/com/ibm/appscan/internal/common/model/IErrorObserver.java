package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IScanTarget;

/**
 * Told when the error count of a target goes up or down.
 */
interface IErrorObserver {

	/**
	 * @param target the target whose error count went up by one.
	 */
	void notifyIncrement(IScanTarget target);

	/**
	 * @param target the target whose error count went down.
	 * @param decrement by how much it went down.
	 */
	void notifyDecrement(IScanTarget target, int decrement);
}
