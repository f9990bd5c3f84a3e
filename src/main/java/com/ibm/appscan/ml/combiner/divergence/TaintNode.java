/*
 * Collects, for one signature at one file and line, the distinct vulnerability types and finding
 * ids that reach it, and scores the node with an F-measure. The constructor seeds the first
 * occurrence, handleNode merges later ones, and the getQuality overloads turn the gathered counts
 * into a score. The second overload scores only findings not yet marked in a caller-supplied
 * coverage array.
 */
package com.ibm.appscan.ml.combiner.divergence;

import java.util.ArrayList;
import java.util.HashMap;

public class TaintNode {
	private int m_count = 0;
	/**
	 * Only the keys are used; each distinct vulnerability type counts once toward the cost.
	 */
	private HashMap<String, Integer> m_vulns = new HashMap<String, Integer>();
	private ArrayList<Integer> m_distance = new ArrayList<Integer>();
	private String m_sig;
	
	/**
	 * Used as a set of finding ids (key equals value); its size always matches m_count.
	 */
	private HashMap<Integer, Integer> m_associated_findings = new HashMap<Integer, Integer>();
	
	private String m_file;
	private int m_line;
	
	public TaintNode(String sig, String vuln, int distance, int associated_finding, String file, int line){
		m_count = 1;
		m_vulns.put(vuln, 1);
		m_distance.add(distance);
		m_sig = sig;
		
		m_associated_findings.put(associated_finding, associated_finding);
		
		m_file = file;
		m_line = line;
	}

	public HashMap<String, Integer> getVulnsAssociated(){
		return m_vulns;
	}
	
	public String getSignature(){
		return m_sig;
	}
	
	public HashMap<Integer, Integer> getAssociatedFindings(){
		return m_associated_findings;
	}
	
	/**
	 * Duplicate vulnerabilities or findings are ignored, so m_count counts distinct findings. The
	 * distance argument is not stored here.
	 */
	public void handleNode(String vuln, int distance, int associated_finding){
		if (!m_vulns.containsKey(vuln)){
			 m_vulns.put(vuln, 1);
		}
		if (!m_associated_findings.containsKey(associated_finding)){
			m_associated_findings.put(associated_finding, associated_finding);
			m_count++;
		}		
	}	
	
	
	//Quality is the Fvalue of the gain and the cost.
	public double getQuality(int cost_tolerance){
		if (isNotViableNode(cost_tolerance)){
			return 0;
		}
		
		// Cost is doubled before the F-measure. Example: count 3, distance 2, one vulnerability
		// gives gain 5 and recall 2, so 2*5*2/(5+2) ≈ 2.86.
		return getFvalue(getGain(), getCost()*2, 1);
	}
	
	
	
	public double getQuality(int cost_tolerance, boolean[] covered_nodes){
		if (isNotViableNode(cost_tolerance)){
			return 0;
		}
		
		int gain = 0;
		// Finding ids index covered_nodes directly, so every id must be below the array's length.
		for (int i:m_associated_findings.keySet()){
			if (!covered_nodes[i]){
				gain++;
			}
		}
		
		if (gain == 0){
			return 0;
		}else if (getCost() == 0){
			return 0;
		}
		
		return getFvalue(gain, getCost(), 1);
	}

	@SuppressWarnings("unused")
	private boolean isNotViableNode(int cost_tolerance){
		//Threshold based on count
		if (m_vulns.keySet().size() > cost_tolerance){
			return true;
		}else if (m_sig.contains("external_caller") || m_sig.contains("external_source") || m_sig.contains("automatic_callback")){
			return true;
		}
		return false;
	}
	
	public int getCost(){
		return m_vulns.keySet().size();
	}
	
	/**
	 * The gain is the finding count plus the average distance from the sink.
	 */
	public double getGain(){
		return m_count+getAverageDistanceFromSink();
	}
	
	public int getCount(){
		return m_count;
	}
	
	public double getAverageDistanceFromSink(){
		int distance = 0;
		for (int d:m_distance){
			distance+=d;
		}
		// The list gets its first entry in the constructor, so the division is never by zero.
		return (double)distance/m_distance.size();		
	}
	
	
	//The weight gives preference towards either precision or recall.
		private double getFvalue(double precision, double recall, double weight){
			// With weight 1 this is 2*p*r/(p+r); a zero in either input yields 0, which avoids a
			// zero denominator.
			if (precision != 0 && recall != 0){
				return (1+Math.pow(weight,2))*((precision*recall)/((Math.pow(weight, 2)*precision)+recall));
			}else{
				return 0;
			}
		}

		public String getFile() {
			return m_file;
		}

		public int getLine() {
			return m_line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Every field goes into the hash, including ones handleNode changes, so a node's hash
			// moves once it is updated.
			result = prime
					* result
					+ ((m_associated_findings == null) ? 0
							: m_associated_findings.hashCode());
			result = prime * result + m_count;
			result = prime * result
					+ ((m_distance == null) ? 0 : m_distance.hashCode());
			result = prime * result + ((m_file == null) ? 0 : m_file.hashCode());
			result = prime * result + m_line;
			result = prime * result + ((m_sig == null) ? 0 : m_sig.hashCode());
			result = prime * result + ((m_vulns == null) ? 0 : m_vulns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof TaintNode))
				return false;
			TaintNode other = (TaintNode) obj;
			if (m_associated_findings == null) {
				if (other.m_associated_findings != null)
					return false;
			} else if (!m_associated_findings.equals(other.m_associated_findings))
				return false;
			if (m_count != other.m_count)
				return false;
			if (m_distance == null) {
				if (other.m_distance != null)
					return false;
			} else if (!m_distance.equals(other.m_distance))
				return false;
			if (m_file == null) {
				if (other.m_file != null)
					return false;
			} else if (!m_file.equals(other.m_file))
				return false;
			if (m_line != other.m_line)
				return false;
			if (m_sig == null) {
				if (other.m_sig != null)
					return false;
			} else if (!m_sig.equals(other.m_sig))
				return false;
			if (m_vulns == null) {
				if (other.m_vulns != null)
					return false;
			} else if (!m_vulns.equals(other.m_vulns))
				return false;
			return true;
		}

}
