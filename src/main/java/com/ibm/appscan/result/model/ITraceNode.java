/*
 * Adds trace-step data to a code site; TraceNode implements it over an assessment taint and gives
 * UP and DOWN markers the site of the taint they follow.
 */
package com.ibm.appscan.result.model;

/**
 * A step of a finding's call trace. A node with direction NONE is a site in the trace; UP and
 * DOWN mark a return to the caller and a step into a callee.
 */
public interface ITraceNode extends ISite {

	/**
	 * Kind of trace step.
	 */
	enum Direction {
		NONE, UP, DOWN
	}

	/**
	 * @return the kind of this step
	 */
	Direction getDirection();

	/**
	 * @return the taint type, for example "Source", "Sink" or "TaintProp"
	 */
	String getType();

	/**
	 * @return the index of the tainted argument; 0 when the taint is not an argument
	 */
	int getArg();

	/**
	 * @return the name of the tainted value
	 */
	String getTaintName();
}
