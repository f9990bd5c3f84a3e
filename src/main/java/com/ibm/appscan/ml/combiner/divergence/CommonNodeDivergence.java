package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the weighting algorithm which weights the node by the total number
 * of commonly occurring nodes
 */
public class CommonNodeDivergence extends Divergence {

	public CommonNodeDivergence(List<Finding> findings, HashMap<String, Integer> common_nodes) {
		super(findings, common_nodes);
	}

	/**
	 * Only names already in the common-node map reach here, because getVulnNode filters on that
	 * map first.
	 */
	@Override
	protected double getNodeWeight(Finding f, String sig) {
		//the weight is the number of times this node was seen across all findings
		return getCommonNodes().get(sig);
	}


}
