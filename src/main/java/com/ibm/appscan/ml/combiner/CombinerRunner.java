package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.ml.combiner.divergence.DivergentNode;

import java.util.LinkedHashMap;

/**
 * Utility/runner for the combination methods
 *
 */
public class CombinerRunner 
{
	/**
	 * Shared static state: setDefaultAlg changes the algorithm for every later call that names
	 * none.
	 */
	private static AlgorithmType defaultAlg = AlgorithmType.GREEDY;
	
	/**
	 * Run the default combination algorithm on the
	 * given assessment
	 * @param assessment : Assessment
	 * @return divergent nodes
	 */
	public static LinkedHashMap<String, DivergentNode> run(Assessment assessment){
		LinkedHashMap<String, DivergentNode> combinedDivs = new LinkedHashMap<String, DivergentNode>();
		// No combiner is built for an empty assessment, so no listener work or stages happen.
		if(assessment.getFindingList().isEmpty()){
			return combinedDivs;
		}
		try{
			combinedDivs = getCombiner_(defaultAlg, assessment, null).
									  getSolution().getDivergences();
		}
		catch(CombinerException ce){
			// A failure yields the same empty map as an assessment with no findings.
			return combinedDivs;
		}
		return combinedDivs;
	}
	
	/**
	 * Get the desired {@link Combiner}
	 * @param assessment : Assessment
	 * @param alg : desired algorithm
	 * @return Combiner
	 * @throws CombinerException : combination exception
	 */
	public static Combiner getCombiner(Assessment assessment, AlgorithmType alg) throws CombinerException {
		return getCombiner_(alg,assessment, null);
	}

	/**
	 * Get the desired {@link Combiner}
	 * @param assessment : Assessment
	 * @param alg : desired algorithm 
	 * @param listener : {@link CombinerListener}
	 * @return Combiner
	 * @throws CombinerException : combination exception
	 */
	public static Combiner getCombiner(Assessment assessment, AlgorithmType alg, CombinerListener listener) throws CombinerException {
		return getCombiner_(alg,assessment, listener);
	}
	
	/**
	 * Get the default {@link Combiner}
	 * @param assessment : Assessment
	 * @return Combiner
	 * @throws CombinerException : combination exception
	 */
	public static Combiner getCombiner(Assessment assessment) throws CombinerException {
		return getCombiner_(defaultAlg,assessment, null);
		
	}
	
	/**
	 * Get the default {@link Combiner}
	 * @param assessment : Assessment
	 * @param listener : {@link CombinerListener}
	 * @return Combiner
	 * @throws CombinerException : combination exception
	 */
	public static Combiner getCombiner(Assessment assessment, CombinerListener listener) throws CombinerException {
		return getCombiner_(defaultAlg,assessment, listener);
	}
	
	/**
	 * Get the desired {@link Combiner}
	 * N.B. : if the number of {@link com.ibm.appscan.assessment.model.Finding}s
	 * is too high, a sink combiner is used regardless of the {@link AlgorithmType}
	 * @param type : alg type
	 * @param assessment : Assessment
	 * @param listener : {@link CombinerListener}
	 * @return Combiner
	 * @throws CombinerException : combination exception
	 */
	private static Combiner getCombiner_(AlgorithmType type, Assessment assessment, CombinerListener listener) throws CombinerException {
		
		//very large assessments fall back to the sink combiner
		if(assessment.getFindingList().size() > 150000) return
			new SinkCombiner(assessment, listener);
		
		// Reached only with at most 150000 findings; above that the requested type is ignored. A
		// null type throws NullPointerException here.
		switch(type){
		case GREEDY:
			return new GreedyCombiner(assessment, listener);
		case GENETIC:
			return new GeneticCombiner(assessment, listener);
		case SINK:
			return new SinkCombiner(assessment, listener);
		default:
			// Any constant not listed above falls back to the greedy combiner.
			return new GreedyCombiner(assessment, listener);
		}
	}

	/**
	 * Set the default {@link AlgorithmType}
	 * @param alg : AlgorithmType
	 */
	public static void setDefaultAlg(AlgorithmType alg) {
		CombinerRunner.defaultAlg = alg;
	}
}
