package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the weighting algorithm which weights the node by the convergent
 * weighting method
 */
public class ConvergentDivergence extends Divergence {


	public ConvergentDivergence(List<Finding> findings, HashMap<String, Integer> common_nodes) {
		super(findings, common_nodes);
	}

	/**
	 * Nodes that sit nearer the start of the data flow and appear in more findings score higher.
	 */
	@Override
	protected double getNodeWeight(Finding f, String sig) {
		return getNodeConvergenceWeight(f, sig);
	}
	

	
}
