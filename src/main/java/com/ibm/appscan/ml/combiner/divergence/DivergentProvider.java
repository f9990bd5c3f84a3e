package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Taint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Class for grouping findings to a representative node which should be the vulnerable node in which this vulnerability exists
 *
 * This class breaks apart the findings into buckets based on the nodes found in the data flow trace
 *
 * The data structure that backs this is defined in {@link DivergentNode}.
 *
 * The algorithms are discussed more in depth in {@link Divergence}
 */

public class DivergentProvider {
	private Collection<Finding> m_findingList;
	/**
	 * Counts every taint occurrence, so a node repeated within one trace counts more than once.
	 * Each finding's own site adds one more.
	 */
	private HashMap<String, Integer> m_common_nodes; //<node name, occurence count>
	private HashMap<String, TaintNode> m_gain_vs_cost = new HashMap<String, TaintNode>();
	private ArrayList<Finding> m_no_trace = new ArrayList<Finding>();
	private ArrayList<Integer> m_no_trace_id = new ArrayList<Integer>();
	
	/**
	 * Constructor taking a collection of findings
	 * @param collection the findings
	 */
	public DivergentProvider(Collection<Finding> collection) {
		m_findingList = collection;
		m_common_nodes = new HashMap<String, Integer>();
		// Indices follow the collection's iteration order, starting at 0.
		int i = 0;
		for (Finding f : m_findingList) {
			processFinding(f,i);
			i++;
		}
	}
	
	/**
	 * Add a new finding
	 * @param f the finding
	 * @param finding_index the id of the finding, this is used for the gain vs cost algorithm to know if a node
	 * shows up more than once in a single finding
	 */
	public void addFinding(Finding f, int finding_index) {
		// Appends to the collection given to the constructor, so that collection must support add.
		// The index comes from the caller and is not checked against earlier ones.
		m_findingList.add(f);
		processFinding(f, finding_index);
	}
	
	/**
	 * Break a finding into nodes
	 * @param f the finding
	 * @param finding_index the id of the finding, this is used for the gain vs cost algorithm to know if a node
	 * shows up more than once in a single finding
	 */
	private void processFinding(Finding f, int finding_index) {
		processFinding(f,m_common_nodes);
		processGainVsCost(f,finding_index);
	}
	
	/**
	 * Process nodes found in a finding for the gain vs cost algorithm. Here we group distinctly by node name and keep
	 * track of every node seen at this point
	 * @param f the finding
	 * @param finding_index the id of the finding
	 */
	private void processGainVsCost(Finding f, int finding_index ) {
		if (f.getTrace() != null) {
			// Walks from the last data-flow entry back to the first. The first sighting of a name
			// creates its TaintNode with that entry's index, file and line.
			for (int i = f.getTrace().getDataFlow().size() - 1; i >= 0; i--) {

					if (!m_gain_vs_cost.containsKey(getNodeName(f.getTrace().getDataFlow().get(i)))) {
						m_gain_vs_cost.put(getNodeName(f.getTrace().getDataFlow().get(i)), new TaintNode(getNodeName(f.getTrace().getDataFlow().get(i)), f.getData().getVuln_type(), i , finding_index, f.getTrace().getDataFlow().get(i).getSite().getFile() , f.getTrace().getDataFlow().get(i).getSite().getLine()));
					} else {
						m_gain_vs_cost.get(getNodeName(f.getTrace().getDataFlow().get(i))).handleNode(f.getData().getVuln_type(), i , finding_index);
					}

			}
		} else {
			// Findings without a trace are kept aside with their index and add no nodes here.
			m_no_trace.add(f);
			m_no_trace_id.add(finding_index);
		}
		
	}
	/**
	 * get the gain vs cost nodes
	 * @return the nodes by name
	 */
	public HashMap<String, TaintNode> getGainVsCostNodes() {
		return m_gain_vs_cost;
	}
	/**
	 * Get the node names from a finding, and keep track of common nodes found across multiple findings. This is for the common node algorithm
	 * @param f the finding
	 * @param map the map that keeps track of common nodes
	 */
	public void processFinding(Finding f, HashMap<String, Integer> map) {
		if (f.getTrace() != null) {
			for (Taint t : f.getTrace().getTaintList()) {
				// Taints whose signature carries both markers are left out of the counts.
				if (t.getSite().getSignature().contains("automatic_callback") &&
						t.getSite().getSignature().contains("external_caller")) {
					//do nothing
				} else {
					if (!map.containsKey(getNodeName(t))) {
						map.put(getNodeName(t), 0);
					} 
					int temp = map.get(getNodeName(t));
					temp++;
					map.put(getNodeName(t), temp);

				}
			}
		} 
		// The finding's own site is counted even without a trace, so every finding adds at least
		// one key.
		if (!map.containsKey(getNodeName(f))) {
			map.put(getNodeName(f), 0);
		}
		int temp = map.get(getNodeName(f));
		temp++;
		map.put(getNodeName(f), temp);
	}


	private Divergence getVulnCombineMethod() {
		ArrayList<Divergence> divergences = new ArrayList<Divergence>();
		Divergence best_divergence = null;
		for (int i = 1; i < 5; i++) {}

		float best_divergence_quality = 100000000;
		int quality = 0;
		for (Divergence d : divergences) {
			quality += d.getQuality();
		}
		double avg_quality = (double)quality/(double)divergences.size();
		//how far off average is each divergence?
		for (Divergence d : divergences) {
			if (best_divergence == null) {
				best_divergence = d;
			}
			// Distance is measured against the truncated average. For example, an average of 7.6
			// and a quality of 9 give 2.
			if (d.getQuality() > avg_quality) {
				d.setDistanceFromAvg(d.getQuality() - (int)avg_quality);
			} else {
				d.setDistanceFromAvg((int)avg_quality - d.getQuality());
			}
		}
		//which gets closest to the average? If equal try the one with the least average collision
		for (Divergence d : divergences) {
			if (d.getDistanceFromAverage() < best_divergence_quality) {
				best_divergence_quality = d.getDistanceFromAverage();
				best_divergence = d;
			} if (d.getDistanceFromAverage() == best_divergence_quality) {
				if (d.getAverageCollision() < best_divergence.getAverageCollision()) {
					best_divergence_quality = d.getDistanceFromAverage();
					best_divergence = d;
				}
			}
		}
		best_divergence.sort();
		return best_divergence;
		
	}

	/**
	 * Get the name of a node
	 * @param t taint in the node
	 * @return the name of the node
	 */
	public static String getNodeName(Taint t){
		String str_name = null;

		// Trace type "None", and constructor signatures that do not contain "File", keep the bare
		// signature. All others get a {file=line} suffix.
		if(t.getTrace_type().equals("None")||
				(t.getSite().getSignature().contains("<init>")&&!t.getSite().getSignature().contains("File"))) {
			str_name = t.getSite().getSignature();
		}
		else {
			// The file is cut to its last directory plus name, so "/src/app/Foo.java" becomes
			// "app/Foo.java". With one separator or none, the path is kept whole.
			String file = t.getSite().getFile();
			
			/*
			 * If there is a lastIndexOf("\\") this is how we will trim
			 */
			if (file.contains("\\")) {
				// if there is a slash before the last slash, keep only the last directory and the file name
				
				if (file.lastIndexOf("\\",file.lastIndexOf("\\") - 1) != -1) {
					file = file.substring(file.lastIndexOf("\\",file.lastIndexOf("\\") - 1) + 1);
				}
				
			} else {
				// otherwise do the same with forward slashes
				if (file.lastIndexOf("/",file.lastIndexOf("/") - 1) != -1) {
					file = file.substring(file.lastIndexOf("/",file.lastIndexOf("/") - 1) + 1);
				}
			}
			str_name = t.getSite().getSignature()+"{"+file+
					"="+(t.getSite().getLine())+"}";
		}
		return str_name;
	}

	/**
	 * Get the name of this finding
	 * @param f the finding
	 * @return the name of the node
	 */
	public static String getNodeName(Finding f){
		String str_name = null;

		// Unlike the taint form, this keeps only the file name: "/src/app/Foo.java" becomes
		// "Foo.java". A finding and a taint at the same site can therefore get different names.
		String file = f.getSite().getFile();
		if(file.contains("\\"))
			file = file.substring(file.lastIndexOf("\\")+1);
		else
			file = file.substring(file.lastIndexOf("/")+1);
		str_name = f.getSite().getSignature()+"{"+file+
				"="+(f.getSite().getLine())+"}";
		return str_name;
	}

}
