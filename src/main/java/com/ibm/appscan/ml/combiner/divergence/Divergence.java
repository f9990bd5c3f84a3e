package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.ValueThenKeyCommonNodeComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for the various algorithms for assigning a weight to a common
 * node.
 * see {@link CommonNodeDivergence}, {@link SinkDivergence}, {@link SourceDivergence},
 * {@link ConvergentDivergence}, {@link DivergentDivergence}
 */
public abstract class Divergence {
	
	private Collection<Finding> m_findingList;
	private HashMap<String, Integer> m_common_nodes;
	/**
	 * Null until getDivergences first builds it. sort swaps in a new map whose insertion order is
	 * the comparator order.
	 */
	private LinkedHashMap<String, DivergentNode> m_most_common_nodes;
	private String UNIQUE_NAME = "Unique";
	private float m_distance_from_average = 0;

	/**
	 * Constructor, which takes the collection of findings and the list of common nodes
	 * @param findingList collection of findings
	 * @param common_nodes the list of common nodes
	 */
	public Divergence(Collection<Finding> findingList, HashMap<String, Integer> common_nodes ) {
		m_findingList = findingList;
		m_common_nodes = common_nodes;
	}
	
	/**
	 * Set the distance from average
	 * @param distance the distance
	 */
	public void setDistanceFromAvg(float distance) {
		m_distance_from_average = distance;
	}
	
	/**
	 * Get the distance from average
	 * @return the distance
	 */
	public float getDistanceFromAverage() {
		return m_distance_from_average;
	}

	/**
	 *How much collision will we get? That is, how many vulnerability types are represented by each group on average?
	 */
	public double getAverageCollision() {
		// Mean number of distinct vulnerability types per group. For example, groups with 1 and 3
		// types give 2.0. Calling this builds the groups if needed.
		double vulns = 0;
		for (DivergentNode n : getDivergences().values()) {
			vulns+= n.getVulnerabilities().keySet().size();
		}
		return vulns/getDivergences().keySet().size();
	}
	
	/**
	 * The quality of the algorithm, this can be easily overridden to
	 * know better decisions about quality
	 * Currently returns the number of divergences
	 * @return the quality as a float
	 */
	protected float getQuality() {
		// Calling this builds the groups on first use.
		return getDivergences().size();
	}

	/**
	 * Get the details of this divergence. We default to the class name, and encourage
	 * you to override it for a better description
	 * @return The details as a String
	 */
	public String getDetails() {
		return this.getClass().getName();
	}

	/**
	 * Get the collection of findings
	 * @return The findings
	 */
	protected Collection<Finding> getFindings() {
		return m_findingList;
	}

	/**
	 * Sort the divergences with {@link ValueThenKeyCommonNodeComparator}, by the value
	 * and then by the node name in the key.
	 */
	public void sort() {

		// Entries are copied out, sorted, and put into a fresh LinkedHashMap, since a map cannot
		// be reordered in place.
		List<Map.Entry<String, DivergentNode>> list =
				new ArrayList<Map.Entry<String, DivergentNode>>(getDivergences().entrySet());

		Collections.sort(list, new ValueThenKeyCommonNodeComparator());

		m_most_common_nodes = new LinkedHashMap<String, DivergentNode>();
		for (Map.Entry<String, DivergentNode> entry : list) {
			m_most_common_nodes.put(entry.getKey(), entry.getValue());
		}

	}
	
	/**
	 * Get the divergences for a group of findings. If they have not been processed yet, it will process them.
	 * @return The list of divergences
	 */
	public LinkedHashMap<String, DivergentNode> getDivergences() {
		// These steps run once, in this order: group, sort, strip single-finding groups, then
		// number. Ids are set last so rehomed findings carry their final group's id. Numbering
		// counts from 1 in map order, and new Unique groups were appended at the end, so they are
		// numbered last.
		if (m_most_common_nodes == null) {
			m_most_common_nodes = new LinkedHashMap<String, DivergentNode>();
			// processDivergences writes into m_most_common_nodes through addFinding, so the map
			// must exist first.
			processDivergences();
			sort();
			cleanLittleGroups();
			int id = 1;
			for (DivergentNode d : m_most_common_nodes.values()) {
				d.setId(id);
				id++;
			}
		}
			return m_most_common_nodes;
	}
	
	/**
	 * Once all the findings have been processed, groups that only contain one finding should be stripped out and rehomed
	 * how did we decide who should take these findings in? if there is a node in the callstack that matches a group we found then we'll add it to that group
	 * if the node doesn't match anything then it will be homed in the "Unique" group
	 */
	protected void cleanLittleGroups() {
		
		// Keys are collected first because removing from the map while iterating its key set would
		// throw ConcurrentModificationException.
		ArrayList<String> to_remove = new ArrayList<String>();
		for (String key : m_most_common_nodes.keySet()) {
			if (m_most_common_nodes.get(key).getFindings().size() == 1) {
				to_remove.add(key);
			}
		}
		if (to_remove.size() > 0) {
			
			for (String key : to_remove) {
				HashMap<String, ArrayList<Finding>> rehome_me = new HashMap<String, ArrayList<Finding>>();
				HashMap<String, ArrayList<Finding>> unique_me = new HashMap<String, ArrayList<Finding>>();
				for (Finding f : m_most_common_nodes.get(key).getFindings()) {
					boolean rehomed = false;
					if (f.getTrace() != null) {
						for (Taint t : f.getTrace().getDataFlow()) {
							// The group's own node is skipped. The first other node in data-flow
							// order that already names a group takes the finding.
							if (!DivergentProvider.getNodeName(t).equals(key)) {
								if (m_most_common_nodes.containsKey(DivergentProvider.getNodeName(t))) {
									rehomed = true;
									if (!rehome_me.containsKey(DivergentProvider.getNodeName(t)) ) {
										rehome_me.put(DivergentProvider.getNodeName(t), new ArrayList<Finding>());
									}
									rehome_me.get(DivergentProvider.getNodeName(t)).add(f);
									break;
								}
							} 
						}
					}
					if (!rehomed) {
						if (!unique_me.containsKey(key)) {
							unique_me.put(key, new ArrayList<Finding>());
						}
						unique_me.get(key).add(f);
					}
				}
				m_most_common_nodes.remove(key);
				for (String rehome_key : rehome_me.keySet()) {
					for (Finding f : rehome_me.get(rehome_key)) {
						m_most_common_nodes.get(rehome_key).addFinding(f);
					}
				}
				if (unique_me.containsKey(key)) {
					for (Finding f : unique_me.get(key)) {
						// There is one Unique group per vulnerability type, keyed as "Unique_"
						// plus the type. Its file and line come from the first finding put in it.
						String unique_key = UNIQUE_NAME + "_" + f.getData().getVuln_type();
						if (!m_most_common_nodes.containsKey(unique_key)) {
							m_most_common_nodes.put(unique_key, new DivergentNode(unique_key, f.getSite().getFile(), f.getSite().getLine()));
						}
						m_most_common_nodes.get(unique_key).addFinding(f);
					}
				}
			}
		}
		
	}


	/**
	 * Return all the common nodes we originally found
	 * @return a list of nodes with the count of how many findings this node occurs in
	 */
	protected HashMap<String, Integer> getCommonNodes() {
		return m_common_nodes;
	}

	
	/**
	 * The populating method for filling out {@link m_most_common_nodes}
	 */
	protected void processDivergences() {
		for (Finding f : m_findingList) {
				addFinding(getVulnNode(f), f);			
		}
	}

	/**
	 * Add a finding to {@link m_most_common_nodes}
	 * @param sig the signature of the node we are grouping by
	 * @param f the finding
	 */
	protected void addFinding(String sig, Finding f) {
		// The first finding added decides the group's file and line.
		if (!m_most_common_nodes.containsKey(sig)) {
			m_most_common_nodes.put(sig, new DivergentNode(sig, f.getSite().getFile(), f.getSite().getLine()));
		}
		m_most_common_nodes.get(sig).addFinding(f);
	}
	
	/**
	 * Determine the name of the node to group by
	 * The heuristic is as follows...If the origin of a group can be a common node then we should group by this node.
	 * however, for grouping we should consider the highest node available across all paths. That is, we pick the node with the
	 * highest weight.
	 * @param f the finding
	 * @return the name of the node to group by
	 */
	protected String getVulnNode(Finding f) {
		String sig = null;
		if (f.getTrace() != null) {
			if (sig == null) {
				// Picks the common node with the largest weight. Ties keep the earliest node in
				// the data flow, and the first match is taken even at weight 0.
				double final_weight = 0;
				Taint final_signature = null;
				//we only consider nodes from the common list
				for (Taint t : f.getTrace().getDataFlow()) {
					// Filtering on the common-node map also guarantees getNodeWeight finds a count
					// to unbox.
					if (m_common_nodes.keySet().contains(DivergentProvider.getNodeName(t))) {
						if (final_signature == null) {
							final_signature = t;
							final_weight = getNodeWeight(f, final_signature);
						} else if (getNodeWeight(f, t) > final_weight){
							final_signature = t;
							final_weight = getNodeWeight(f, t);
						}
	
					}
				}
				// No data-flow node is common, so the finding is grouped by its own site name.
				if (final_signature == null) {
					sig = DivergentProvider.getNodeName(f);
				} else {
					sig = DivergentProvider.getNodeName(final_signature);
				}
			} 		
		}
		
		if (sig == null) {
			sig = DivergentProvider.getNodeName(f);
		}
		
		return sig;
	}
	
	/**
	 * Get the weight of a node
	 * @param f finding we are on
	 * @param t taint of the node in f
	 * @return the weight for this node
	 */
	public double getNodeWeight(Finding f,Taint t){
		return getNodeWeight(f, DivergentProvider.getNodeName(t));
	}
	/**
	 * The method of weighting a node. Abstract method to derive new algorithms
	 * @param f the finding we are using
	 * @param sig the name of the node
	 * @return the weight for this node
	 */
	protected abstract double getNodeWeight(Finding f, String sig);
	
	/**
	 * How much does a node converge over other paths?
	 * Return 2 * distance_from_sink * converge_count / (distance_from_sink + converge_count)
	 * @param f the finding
	 * @param sig the name of the node
	 * @return the convergence weight
	 */
	public double getNodeConvergenceWeight(Finding f, String sig) {
		// distance ends as size - 2 - i for the first match at index i, or 0 with no match in the
		// first size - 1 entries. Example: 5 entries, a match at index 1 and count 6 give distance
		// 3 and 2*3*6/9 = 4.
		double distance = f.getTrace().getDataFlow().size() - 1;
				for (int i = 0; i < f.getTrace().getDataFlow().size() - 1; i++) {
					distance--;
					if (sig.equals(DivergentProvider.getNodeName(f.getTrace().getDataFlow().get(i)))) {
						break;
					}
				}
				double count = m_common_nodes.get(sig);
		// This is the harmonic mean of distance and count, so both must be high for a high weight.
		// A distance of 0 gives 0.
		return 2 * distance * count / (distance + count);
	}

	/**
	 * which nodes diverge into unique paths?
	 * (2 * distance_from_source * diverge_count) / (distance_from_source + diverge_count)
	 * m_common_nodes holds the number of occurrences of the node
	 * @param f the finding
	 * @param sig the name of the node
	 * @return the divergence weight
	 */
	public double getNodeDivergenceWeight(Finding f, String sig) {
		double distance = 0;
				// Searches from the end for the last occurrence. Index 0 is never checked, so a
				// node found only at the start keeps distance 0 and weight 0. Example: a match at
				// index 3 with count 6 gives 2*3*6/9 = 4.
				for (int i = f.getTrace().getDataFlow().size() - 1; i > 0 ; i--) {
					if (sig.equals(DivergentProvider.getNodeName(f.getTrace().getDataFlow().get(i)))) {
						distance = i;
						break;
					}
				}
				
				double count = m_common_nodes.get(sig);
		return 2 * distance * count / (distance + count);
	}

}
