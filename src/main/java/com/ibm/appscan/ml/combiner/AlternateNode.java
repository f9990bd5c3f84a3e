package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Finding;

import java.util.ArrayList;

/**
 * A common node shared by multiple
 * {@link com.ibm.appscan.assessment.model.Finding}s.
 * <p>
 * This class encapsulates multiple {@link com.ibm.appscan.assessment.model.Finding}s
 * where the same common {@link com.ibm.appscan.ml.combiner.divergence.TaintNode} appears.
 *
 */
public class AlternateNode implements Comparable<AlternateNode>
{
	private ArrayList<String> m_vulnerabilities;
	private ArrayList<Finding> m_findings_with_node;
	private String m_node;
	private String m_file;
	private int m_line;

	/**
	 * @param node : name of node
	 * @param file : file it appears in
	 * @param line : line it appears in
	 */
	public AlternateNode(String node, String file, int line){
		m_vulnerabilities = new ArrayList<String>();
		m_findings_with_node = new ArrayList<Finding>();
		m_node = node; 
		m_file = file; 
		m_line = line;
	}
	
	/**
	 * @return line
	 */
	public int getLine(){
		return m_line;
	}
	
	/**
	 * @return file it appears in
	 */
	public String getFile(){
		return m_file;
	}
	
	/**
	 * @return method signature of node
	 */
	public String getMethod(){
		// Strips a trailing "{file=line}" location suffix, e.g. "foo(){A.java=12}" gives "foo()";
		// a name without "{" is returned whole.
		if(m_node.contains("{")){
			return m_node.substring(0, m_node.indexOf("{"));
		}
		return m_node;
	}

	/**
	 * Add a {@link com.ibm.appscan.assessment.model.Finding} where 
	 * the {@link com.ibm.appscan.ml.combiner.divergence.TaintNode} appears
	 * @param finding : {@link com.ibm.appscan.assessment.model.Finding}
	 */
	public void addFinding(Finding finding) {
		m_findings_with_node.add(finding);
		// Vulnerability types are kept once each in first-seen order, while every finding is kept,
		// so the two lists can differ in length.
		if(!m_vulnerabilities.contains(finding.getData().getVuln_type())){
			m_vulnerabilities.add(finding.getData().getVuln_type());
		}
	}
	
	/**
	 * @return list of vulnerabilities found using this node
	 */
	public ArrayList<String> getVulnerabilities(){
		// The live list is returned, so a caller's changes alter this node.
		return m_vulnerabilities;
	}
	
	/**
	 * @return {@link com.ibm.appscan.assessment.model.Finding}s where the
	 * {@link com.ibm.appscan.ml.combiner.divergence.TaintNode} is found
	 */
	public ArrayList<Finding> getAlternateNodes() {
		// The live list is returned; its size drives compareTo and the count in getDetails.
		return m_findings_with_node;
	}
	
	/**
	 * @return string representation of the AlternateNode
	 */
	public String getDetails(){
		StringBuffer details = new StringBuffer();
		details.append("   "+
			com.ibm.appscan.assessment.Messages.getMessage("alternate.common.node",new Object[]{m_node, getAlternateNodes().size()}));
		details.append(System.getProperty("line.separator"));
		for(String vuln : getVulnerabilities()){
			details.append("      "+vuln);
			details.append(System.getProperty("line.separator"));
		}
		details.append(System.getProperty("line.separator"));
		return details.toString();
	}
	
	/**
	 * Compare AlternateNodes by number of findings, largest first
	 */
	@Override
	public int compareTo(AlternateNode other_node) {
		// Equal finding counts return 0 whatever the node name, so a stable sort keeps ties in
		// their prior order.
		if(getAlternateNodes().size() >
							other_node.getAlternateNodes().size()){
				return -1;
		} 
		else if(getAlternateNodes().size() <
			   other_node.getAlternateNodes().size()){
			 return 1;
		 }
		
		return 0;
	}

}
