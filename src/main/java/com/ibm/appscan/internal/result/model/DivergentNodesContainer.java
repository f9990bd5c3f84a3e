/*
 * Builds the divergent nodes of an assessment from the map that CombinerRunner.run returns, keyed
 * by node ID in insertion order. Every node whose signature starts with "Unique_" is folded into
 * one shared node with ID 0, which is put into the map last, and getNode redirects those nodes'
 * own IDs to it. Per-type counts on each node are capped at MAX_FINDINGS_PER_TYPE, and the excess
 * is reported to the AnalysisResult so its total shrinks to match.
 */
package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.processing.VulnCounter;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.ml.combiner.CombinerRunner;
import com.ibm.appscan.ml.combiner.divergence.DivergentNode;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the divergent nodes of an assessment.
 * 
 * @see DivergentNode
 */
public class DivergentNodesContainer 
{
	/**
	 * Read from the configuration once, when the class is loaded; DivergentNodeImpl.add also uses
	 * it to refuse findings of a type once a node holds this many.
	 */
	public static final int MAX_FINDINGS_PER_TYPE = getMaxFindingsPerType();
	
	private static int getMaxFindingsPerType() 
	{
		// 100 is passed as the default value; anything above Integer.MAX_VALUE is clamped so the
		// int cast does not wrap.
		long value = CommonCore.getConfiguration().getSettingValueLong("fix_group_findings_limit", 100L);
		if (value > Integer.MAX_VALUE) value = Integer.MAX_VALUE;
		return (int)value;
	}
	
	/**
	 * IDs of all unique-signature nodes, kept so getNode can map them to the shared node 0.
	 */
	private List<Integer> m_uniqueIDs = new ArrayList<Integer>();
	private Map<Integer, IDivergentNode> m_nodes = new LinkedHashMap<Integer, IDivergentNode>();
	
	/**
	 * Initializes divergent nodes and associates them with their
	 * vulnerability types.
	 * 
	 * @param assessment
	 *            The assessment model.
	 * @param result
	 *            The analysis result.
	 */
	DivergentNodesContainer(Assessment assessment, AnalysisResult result)
	{
		DivergentNodeImpl uniqueNode = new DivergentNodeImpl(
			0,
			"Unique_ALL", 
			new HashSet<String>(), 
			null, 
			0);
		Map<String, DivergentNode> divergentNodes = CombinerRunner.run(assessment);
		for (Map.Entry<String, DivergentNode> entry : divergentNodes.entrySet())
		{
			String signature = entry.getKey();
			DivergentNode divergent = entry.getValue();
			int id = divergent.getId();
			DivergentNodeImpl node;
			
			// create model DivergentNode instances
			if (signature.startsWith("Unique_")) 
			{
				// all unique nodes share the reserved ID=0
				node = uniqueNode;
				
				// keep unique ids
				m_uniqueIDs.add(id);
				
			}
			else 
			{	
				node = new DivergentNodeImpl(
					id, 
					signature, 
					divergent.getAlternateNodes().keySet(), 
					divergent.getFile(), 
					divergent.getLine());
				m_nodes.put(id, node);
			}
			
			// associate vulnerabilities
			for (VulnCounter counter : divergent.getVulnerabilities().values())
			{
				String type = counter.getVuln();
				IVulnerabilityType vulnType = result.getVulnerabilityType(type);
				// Counters whose type the details do not know are skipped and add nothing to the
				// node.
				if (vulnType != null) 
				{
					// limit findings to a reasonable size
					int count = counter.getTotalCount();
					// For example, a counter with 130 findings and a limit of 100 records 100 and
					// subtracts 30 from the result's total.
					if (count > MAX_FINDINGS_PER_TYPE) 
					{
						result.incrementFindingsToSubtract(count - MAX_FINDINGS_PER_TYPE);
						count = MAX_FINDINGS_PER_TYPE;
					}
			
					// Counts add up rather than overwrite, since the shared unique node can
					// receive the same type from many unique signatures, each capped on its own.
					node.m_typeCounts.put(type, node.m_typeCounts.containsKey(type) ? node.m_typeCounts.get(type) + count : count);
					node.m_types.add(vulnType);
				}
			}
		}
		
		// add the global unique node
		m_nodes.put(0, uniqueNode);
	}

	Collection<IDivergentNode> getNodes()
	{
		return m_nodes.values();
	}

	IDivergentNode getNode(int id)
	{
		if (m_uniqueIDs.contains(id)) 
		{
			id = 0;
		}
		// IDs that match no node return null, which FindingsContainer treats as a reason to drop
		// the finding.
		return m_nodes.get(id);
	}
}
