package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the grouping algorithm based on the node which exists at the source point for this finding
 */
public class SourceDivergence extends Divergence {

	public SourceDivergence(List<Finding> findings, HashMap<String, Integer> common_nodes) {
		super(findings, common_nodes);
	}

	@Override
	protected double getNodeWeight(Finding f, String sig) {
		return 0; //does nothing
	}
	
	/**
	 * Groups by the source's node name, or by the finding's own name when there is no trace.
	 * Weights are not consulted here.
	 */
	@Override
	protected String getVulnNode(Finding f) {
		if (f.getTrace() != null) {
			return DivergentProvider.getNodeName(f.getTrace().getSource());
		} else {
			return DivergentProvider.getNodeName(f);
		}
	}

}
