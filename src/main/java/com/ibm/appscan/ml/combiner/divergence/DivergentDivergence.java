package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the weighting algorithm which weights the node by the divergent
 * weighting method
 */
public class DivergentDivergence extends Divergence {


	public DivergentDivergence(List<Finding> findings, HashMap<String, Integer> common_nodes) {
		super(findings, common_nodes);
	}

	/**
	 * Nodes that sit later in the data flow and appear in more findings score higher.
	 */
	@Override
	protected double getNodeWeight(Finding f, String sig) {
		return getNodeDivergenceWeight(f, sig);
	}

	
	
}
