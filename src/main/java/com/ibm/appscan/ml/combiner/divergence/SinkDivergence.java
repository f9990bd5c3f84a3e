package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the grouping algorithm based on the node which exists at the sink point for this finding
 */
public class SinkDivergence extends Divergence {

	public SinkDivergence(List<Finding> findings, HashMap<String, Integer> common_nodes) {
		super(findings, common_nodes);
	}

	@Override
	protected double getNodeWeight(Finding f, String sig) {
		return 0; //does nothing
	}
	
	/**
	 * Groups by the sink's node name, or by the finding's own name when there is no trace. Weights
	 * are not consulted here.
	 */
	@Override
	protected String getVulnNode(Finding f) {
		if (f.getTrace() != null) {
			return DivergentProvider.getNodeName(f.getTrace().getSink());
		} else {
			return DivergentProvider.getNodeName(f);
		}
	}


}
