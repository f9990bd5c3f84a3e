/*
 * Builds one taint node per distinct sink name, for the inherited greedy run to choose from. A
 * finding whose sink name is new creates a node with that finding's vulnerability type, index, and
 * sink file and line. Any later finding with the same name is added to the existing node. Progress
 * is reported once per finding.
 */
package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.ml.combiner.divergence.TaintNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A sink based combiner is a specific greedy combiner with taint nodes defined as sinks
 *
 */
public class SinkCombiner extends GreedyCombiner {

	public SinkCombiner(Assessment assessment) throws CombinerException {
		super(assessment);
	}
	
	public SinkCombiner(Assessment assessment, CombinerListener listener) throws CombinerException{
		super(assessment,listener);
	}
	
	@Override
	protected void setTaintNodes() throws CombinerException{
		fireNewCombinerStage(Messages.getMessage("combiner.stage.taint.nodes")); //$NON-NLS-1$
		HashMap<String,TaintNode> gain_vs_cost = new HashMap<String,TaintNode>();
		for(int i=0; i<getFindings().size(); i++){
			String node_name = getNodeName(getFindings().get(i).getTrace().getSink());
			if(!gain_vs_cost.containsKey(node_name)){				
				gain_vs_cost.put(node_name, new TaintNode(node_name,getFindings().get(i).getData().getVuln_type(),0,i,getFindings().get(i).getTrace().getSink().getSite().getFile(),getFindings().get(i).getTrace().getSink().getSite().getLine()));
			}
			else{
				gain_vs_cost.get(node_name).handleNode(getFindings().get(i).getData().getVuln_type(), 0, i);
			}
			fireFindingProcessed();
		}
		setGainVsCost(gain_vs_cost);
		// The node list is built from HashMap values, so its order is unspecified.
		setNodes(new ArrayList<TaintNode>(gain_vs_cost.values()));
	}

}
