/*
 * Picks taint nodes greedily to cover all findings: each round scores the still-unused nodes by
 * their quality against the current coverage, takes the top-scoring group, and adds each node that
 * covers some not-yet-covered finding to the result nodes.
 */
package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.ml.combiner.divergence.TaintNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GreedyCombiner extends Combiner {
	
	public GreedyCombiner(Assessment assessment) throws CombinerException{
		super(assessment);
	}
	public GreedyCombiner(Assessment assessment, CombinerListener listener) throws CombinerException{
		super(assessment,listener);		
	}	
	
	@Override
	public void run(){
		HashMap<String,String> used_nodes = new HashMap<String,String>();
		boolean[] covered = new boolean[getFindings().size()];
		int done = getFindings().size();
		int i = 0;
		// Nodes are bucketed by exact weight, so every node tying for the best score is handled in
		// the same round; the map is cleared and refilled each round because weights depend on the
		// changing coverage array.
		HashMap<Double,ArrayList<TaintNode>> nodes = new HashMap<Double,ArrayList<TaintNode>>(getNodes().size(), 1);
		while(done>0 && i<1000){
			i++;
			nodes.clear();
			for(TaintNode n:getNodes()){
				if(!used_nodes.containsKey(n.getSignature())){
					double w = getGreedyWeight(n, covered);
					if(!nodes.containsKey(w)) 
						nodes.put(w,new ArrayList<TaintNode>());
					nodes.get(w).add(n);
				}
			}
			ArrayList<Double> keys = new ArrayList<Double>(nodes.keySet());
			Collections.sort(keys,Collections.reverseOrder());
			if(nodes.size()==0){
				return;
			}
			// Each node in the group is marked used by signature even if it covered nothing new,
			// so the pool shrinks every round and the run returns once no unused node is left.
			for(TaintNode n:nodes.get(keys.get(0))){
				if(done<=0)
					break;
				for(Integer id:n.getAssociatedFindings().keySet()){
					if(!covered[id]){		
						covered[id]=true;
						done--;
						if(!getResultNodes().containsKey(n)){
							getResultNodes().put(n, n);
						}
					}
				}
				used_nodes.put(n.getSignature(),n.getSignature());
			}
		}
	}
	
	protected double getGreedyWeight(TaintNode n, boolean[] covered) {
		return n.getQuality(getVulnerabilityTolerance(),covered);
	}
}
