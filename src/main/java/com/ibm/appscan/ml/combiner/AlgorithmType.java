package com.ibm.appscan.ml.combiner;

/**
 * Enum type for different algorithms implemented by this package
 *
 */
public enum AlgorithmType
{
	/**
	 * Greedy exploration of the most weighted TaintNodes containing divergences
	 */
	GREEDY,
	/**
	 * Genetic algorithm for exploring combinations of TaintNodes
	 */
	GENETIC,
	/**
	 * Sink-based results, where every sink (destination (e.g. write to console))
	 * is treated as a unique TaintNode
	 */
	SINK
}
