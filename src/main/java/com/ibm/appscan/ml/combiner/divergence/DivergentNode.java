package com.ibm.appscan.ml.combiner.divergence;

import com.ibm.appscan.assessment.Constants;
import com.ibm.appscan.assessment.Messages;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.assessment.model.ValueThenKeyAlternateNodeComparator;
import com.ibm.appscan.assessment.processing.VulnCounter;
import com.ibm.appscan.ml.combiner.AlternateNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node in the data structure used for grouping findings.
 * This is the key for the grouping, which is the name of the node, signature{file=line}
 * Id is a number that is unique to a divergent node, it is defined in {@link Divergence}
 * m_findings_with_node holds the findings grouped under this node
 * m_vulnerabilities counts the findings per vulnerability type and severity
 * m_alternate_nodes holds the other trace nodes and the findings they occur in
 * alternate nodes that are common amongst all the findings are collected in m_most_common_alternate_nodes
 */
public class DivergentNode implements Comparable<DivergentNode> {
	private HashMap<String, VulnCounter> m_vulnerabilities;
	private String m_node;
	private ArrayList<Finding> m_findings_with_node;
	private LinkedHashMap<String, AlternateNode> m_alternate_nodes;
	/**
	 * Names already recorded for the finding currently being added. It is reset in addFinding so
	 * each alternate node counts a given finding at most once.
	 */
	private ArrayList<String> m_already_added_to_common;
	/**
	 * Cache of the alternate nodes shared by every finding. Null means it must be rebuilt.
	 */
	private LinkedHashMap<String, AlternateNode> m_most_common_alternate_nodes;
	private int m_id;
	private String m_file;
	private int m_line;

	/**
	 * Constructor
	 * @param node the node this group is formed upon
	 * @param file the file this node is found in
	 * @param line the line this node is found in
	 */
	public DivergentNode(String node, String file, int line) {
		m_vulnerabilities = new HashMap<String, VulnCounter>();
		m_findings_with_node = new ArrayList<Finding>();
		m_alternate_nodes = new LinkedHashMap<String, AlternateNode>();
		m_node = node;
		m_file = file;
		m_line = line;
	}

	/**
	 * Set the id of the node.
	 * All findings contained in this Divergent Node are also given this Id
	 * @param id the representative id of this divergence
	 */
	public void setId(int id) {
		m_id = id;
		for (Finding f : m_findings_with_node) {
			f.setDivergenceId(id);
		}
	}
	/**
	 * Get the id of this divergent node
	 * @return the id of this divergence
	 */
	public int getId() {
		return m_id;
	}
	/**
	 * Add a finding to the divergence
	 * Default values will automatically be added if they aren't already present
	 * @param f finding to add
	 */
	public void addFinding(Finding f) {
		// Start a fresh per-finding set before recording this finding's nodes.
		m_already_added_to_common = new ArrayList<String>();

		// The group has changed, so the shared-alternates cache is stale.
		m_most_common_alternate_nodes = null;
		m_findings_with_node.add(f);
		// Before setId runs the id is 0. setId later overwrites it on every finding held.
		f.setDivergenceId(getId());
		
		// Every vulnerability type gets a counter, but severities other than High, Medium or Low
		// add nothing to it.
		if (!m_vulnerabilities.containsKey(f.getData().getVuln_type())) {
			m_vulnerabilities.put(f.getData().getVuln_type(), new VulnCounter(f.getData().getVuln_type()));
		}
		
		if (f.getData().getSeverity().equals(Constants.SEVERITY.High.toString())) {
			m_vulnerabilities.get(f.getData().getVuln_type()).incrementHigh();
		} else if (f.getData().getSeverity().equals(Constants.SEVERITY.Medium.toString())) {
			m_vulnerabilities.get(f.getData().getVuln_type()).incrementMedium();
		} else if (f.getData().getSeverity().equals(Constants.SEVERITY.Low.toString())) {
			m_vulnerabilities.get(f.getData().getVuln_type()).incrementLow();
		} 	

		if (f.getTrace() != null) {
			// Only taint entries are recorded, and the node this group is keyed by is skipped.
			for (Taint t : f.getTrace().getTaintOnlyList()) {
				if (!DivergentProvider.getNodeName(t).equals(m_node)) {
					addCommonNode(DivergentProvider.getNodeName(t), f, t.getSite().getFile(), t.getSite().getLine());
				}
			}
		} else {
			// Without a trace, the finding's own site name is recorded instead. addCommonNode
			// still drops it if it equals the group node.
			addCommonNode(DivergentProvider.getNodeName(f), f,f.getSite().getFile(), f.getSite().getLine());
		}
	}
	/**
	 * Add a common node to the array of common nodes
	 * The default values will automatically be added if they aren't already present
	 * @param node the node we are adding
	 * @param f finding the node is in
	 * @param file the file the node is in
	 * @param line the line of code of the node
	 */
	public void addCommonNode(String node, Finding f, String file, int line) {
		// Skips names already recorded for this finding and the group's own node.
		if (!m_already_added_to_common.contains(node) && !node.equals(m_node)) {
			m_already_added_to_common.add(node);

			if (!m_alternate_nodes.containsKey(node)) {
				m_alternate_nodes.put(node, new AlternateNode(node, file, line));
			}
			m_alternate_nodes.get(node).addFinding(f);

		}
	}

	/**
	 * How much does a node converge over other paths?
	 * Return 2 * distance_from_sink * converge_count / (distance_from_sink + converge_count)
	 * @param f  finding we are requesting the weight on
	 * @param sig name of the node we are finding the weight of
	 * @return numeric result of the weight
	 */
	public double getNodeConvergenceWeight(Finding f, String sig) {
			// Same shape as Divergence.getNodeConvergenceWeight, but it matches raw site
			// signatures from getTaintList rather than node names.
			double distance = f.getTrace().getTaintList().size() - 1;
			for (int i = 0; i < f.getTrace().getTaintList().size() - 1; i++) {
				distance--;
				if (sig.equals(f.getTrace().getTaintList().get(i).getSite().getSignature())) {
					break;
				}
			}
			// Both branches give the number of findings in this group, since getAlternateNodes
			// keeps only entries whose size equals that number.
			double count = 0;
			if (getAlternateNodes().get(sig) == null) {
				count = getFindings().size();
			} else {
				count = getAlternateNodes().get(sig).getAlternateNodes().size();
			}
			return 2 * distance * count / (distance + count);
	}

	/**
	 * Provide details to the user
	 * @return a String representation of the details of this divergent node
	 */
	public String getDetails() {
		// sort rebuilds m_alternate_nodes, so this call also reorders them.
		sort();
		StringBuffer str = new StringBuffer();
		
		str.append(Messages.getMessage("most.common.node", new Object[]{m_node, getFindings().size()}));
		str.append(System.getProperty("line.separator"));
		for (String vuln : getVulnerabilities().keySet()) {
			str.append("   "+vuln+":"+getVulnerabilities().get(vuln).getTotalCount());
			str.append(System.getProperty("line.separator"));
		}
		str.append(Messages.getMessage("alternate.common.node.count", getAlternateNodes().keySet().size()));
		str.append(System.getProperty("line.separator"));
		str.append(System.getProperty("line.separator"));

		return str.toString();
	}
	/**
	 * Get the alternate nodes that are in the call stack of every finding in this Divergent Node
	 * @return the alternate nodes shared by every finding
	 */
	public LinkedHashMap<String, AlternateNode> getAlternateNodes() {
		if (m_most_common_alternate_nodes == null) {
			// Sorting first makes the cached map follow comparator order.
			sort();
			m_most_common_alternate_nodes = new LinkedHashMap<String, AlternateNode>();
			for (String key : m_alternate_nodes.keySet()) {
				// A node is kept only when it was recorded for as many findings as the group
				// holds.
				if (m_alternate_nodes.get(key).getAlternateNodes().size() == getFindings().size()) {
					m_most_common_alternate_nodes.put(key, m_alternate_nodes.get(key));
				}
			}
		}
		return m_most_common_alternate_nodes;
	}

	/**
	 * Sort the alternate nodes with {@link ValueThenKeyAlternateNodeComparator}
	 */
	public void sort() {

		List<Map.Entry<String, AlternateNode>> list =
				new ArrayList<Map.Entry<String, AlternateNode>>(m_alternate_nodes.entrySet());

		Collections.sort(list, new ValueThenKeyAlternateNodeComparator());

		m_alternate_nodes = new LinkedHashMap<String, AlternateNode>();
		for (Map.Entry<String, AlternateNode> entry : list) {
			m_alternate_nodes.put(entry.getKey(), entry.getValue());
		}
	}
	/**
	 * Get the method name of the node
	 * @return the method name as a String
	 */
	public String getMethod() {
		// Strips the {file=line} suffix built by DivergentProvider.getNodeName. For example,
		// "run(){app/A.java=12}" gives "run()".
		if (getNode().contains("{")) {
			return getNode().substring(0, getNode().indexOf("{"));
		} else {
			return getNode();
		}
		
	}

	/**
	 * Get the node that this group of findings is grouped by
	 * @return the common signature of this node
	 */
	public String getNode() {
		return m_node;
	}

	/**
	 * Get the findings that this node takes place in
	 * @return an arraylist with the findings
	 */
	public ArrayList<Finding> getFindings() {
		return m_findings_with_node;
	}
	/**
	 * Get the count for vulnerabilities found within this divergent node
	 * @return a VulnCounter with the distinct vulnerabilities found in this node
	 */
	public HashMap<String, VulnCounter> getVulnerabilities() {
		return m_vulnerabilities;
	}

	/**
	 * Overriden Comparable method to define default sorting order by number of findings
	 */
	@Override
	public int compareTo(DivergentNode o) {
		// Larger groups sort first. Equal sizes fall back to case-insensitive node name.
		if (this.getFindings().size() > o.getFindings().size()) {
			return -1;
		} else if (this.getFindings().size() < o.getFindings().size()) {
			return 1;
		} else {
			return this.getNode().compareToIgnoreCase(o.getNode());
		}
	}

	/**
	 * @return the file this divergent node is found in
	 */
	public String getFile(){
		return m_file;
	}
	/**
	 * @return the line of code this divergent node is found on
	 */
	public int getLine(){
		return m_line;
	}

}
