package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.AssessmentException;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.ValueThenKeyCommonNodeComparator;
import com.ibm.appscan.ml.combiner.divergence.DivergentNode;
import com.ibm.appscan.ml.combiner.divergence.TaintNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * A CombinerSolution is the set of results from running the Combiner on a Findings list. Each of the nodes is associated with one or more findings. As such, the 
 * CombinerSolution can determine which nodes should be used as "divergences" (where Findings converge before diverging out).
 *
 */
public class CombinerSolution {

	private Assessment m_assessment;
	private List<Finding> m_findings;
	private List<Finding> m_no_trace_findings;
	private HashMap<TaintNode, TaintNode> m_result_nodes; // map for quick node lookup
	private LinkedHashMap<String, DivergentNode> m_divergences; // must be linked hash so as to preserve the sort order of divergences
	private int m_num_unique_findings = 0;
	private int m_num_unique_vulns = 0;
	private int m_num_contaminations = -1;

	public CombinerSolution(Assessment assessment, HashMap<TaintNode, TaintNode> result_nodes, List<Finding> findings, List<Finding> no_trace_findings) {
		m_result_nodes = result_nodes;
		m_findings = findings;
		m_no_trace_findings = no_trace_findings;
		m_divergences = new LinkedHashMap<>();
		m_assessment = assessment;
		nodesToDivergences();
	}
	
	public LinkedHashMap<String, DivergentNode> getDivergences() {
		return m_divergences;
	}
	
	/**
	 * True only if every finding index from 0 to size-1 is associated with at least one result
	 * node. Indices outside that range throw.
	 */
	public boolean isValid() {
		boolean[] flags = new boolean[m_findings.size()];
		for (TaintNode n : m_result_nodes.keySet()) { // go through result nodes
			for (int f : n.getAssociatedFindings().keySet()) 
				flags[f] = true;
		}
		for (boolean f : flags)
			if (!f)
				return false;
		return true;
	}
	
	/**
	 * Builds divergences, moves small groups into unique nodes, sorts them, then numbers them 1,
	 * 2, 3 in sorted order.
	 */
	private void nodesToDivergences() {
		// we want there to eventually be (only) one "fixing node" per finding
		boolean[] flags = new boolean[m_findings.size()];
		// A finding stays with the first node to claim it, so HashMap iteration order decides
		// which node gets a finding that several nodes share.
		for (TaintNode n : m_result_nodes.keySet()) { // go through result nodes
			if (!m_divergences.containsKey(n.getSignature())) { // if no divergence for this signature yet
				// A node whose findings were all claimed earlier still gets an entry here. It is
				// left empty and removed by cleanDivergences_.
				m_divergences.put(n.getSignature(), new DivergentNode(n.getSignature(), n.getFile(), n.getLine())); // then have something to put stuff into
			}
			for (int f : n.getAssociatedFindings().keySet()) {
				if (!flags[f]) { // if return finding id not covered in a flag
					m_divergences.get(n.getSignature()).addFinding(m_findings.get(f)); // add the finding
					flags[f] = true; // flag it
				}
			}
		}
		// Cleaning must come before sorting and numbering, so the ids cover only the divergences
		// that remain.
		cleanDivergences();
		sortDivergences();

		int i = 0;
		for (String key : m_divergences.keySet()) { 
			i++;
			m_divergences.get(key).setId(i);
		}
	}
	
	private TaintNode getBestTaintNode(List<TaintNode> hitNodes) {
		// a node is best if it is farthest from its associated sinks
		double maxAverageDistanceFromSink = Integer.MIN_VALUE;
		TaintNode maxTaintNode = hitNodes.get(0);
		for (int i = 0; i< hitNodes.size(); i++) {
			if (hitNodes.get(i).getAverageDistanceFromSink() > maxAverageDistanceFromSink) {
				maxAverageDistanceFromSink = hitNodes.get(i).getAverageDistanceFromSink();
				maxTaintNode = hitNodes.get(i);
			}
		}	
		
		return maxTaintNode;
	}

	/**
	 * Keys are queued and removed after the loop, because removing while iterating the keySet
	 * would throw ConcurrentModificationException. Unique nodes are added last so the size check
	 * does not remove one-finding unique nodes.
	 */
	protected void cleanDivergences() {
		// removes divergences without at least two findings
		ArrayList<String> to_remove = new ArrayList<>();
		ArrayList<Finding> rehomers = cleanDivergences_();
		// remove any divergent nodes with only one finding
		for (String key : m_divergences.keySet()) {
			if (m_divergences.get(key).getFindings().size() == 1) {
				to_remove.add(key); // queue up what's being removed
				rehomers.addAll(m_divergences.get(key).getFindings()); // any single findings need to be added to unique
			}
		}
		for (String key : to_remove)
			m_divergences.remove(key);
		for (Finding f : rehomers)
			processUniqueFinding(f);
		// Findings without a trace always go to unique nodes, so getNumUniqueTraceFindings can
		// subtract them.
		for (Finding f : m_no_trace_findings)
			processUniqueFinding(f);
	}
	
	private ArrayList<Finding> cleanDivergences_() {
		// removes divergences without at least two findings
		ArrayList<String> to_remove = new ArrayList<>();
		ArrayList<Finding> rehomers = new ArrayList<>();
		// remove any divergent nodes with only one finding
		for (String key : m_divergences.keySet()) {
			if (m_divergences.get(key).getFindings().size() < 2) {
				to_remove.add(key); // queue up what's being removed
				rehomers.addAll(m_divergences.get(key).getFindings()); // any single findings need to be added to unique
			}
		}
		for (String key : to_remove)
			m_divergences.remove(key);
		return rehomers;
	}
	
	/**
	 * Counts every call, but counts a vulnerability type only once. The unique node takes the file
	 * and line of the first finding of that type.
	 */
	private void processUniqueFinding(Finding f) {
		m_num_unique_findings++;
		String unique_key = "Unique_" + f.getData().getVuln_type(); // signature and name are fine here because unique
		if (!m_divergences.containsKey(unique_key)) { // if have not processed this vuln type before, add it for real
			m_divergences.put(unique_key, new DivergentNode(unique_key, f.getSite().getFile(), f.getSite().getLine()));
			m_num_unique_vulns++;
		}
		m_divergences.get(unique_key).addFinding(f); // add to particular divergences
	}
	
	public void sortDivergences() {
		// Replaces the map, so a map returned earlier by getDivergences keeps the old order.
		List<Map.Entry<String, DivergentNode>> list = new ArrayList<>(m_divergences.entrySet());
        Collections.sort(list, new ValueThenKeyCommonNodeComparator());
        m_divergences = new LinkedHashMap<>();
        for (Map.Entry<String, DivergentNode> entry : list)
            m_divergences.put(entry.getKey(), entry.getValue());
	}
	
	/**
	 * Appends the fix-node text to the notes of the shared Finding objects, so each call adds the
	 * text again.
	 */
	public ArrayList<File> saveBundles90(File dir) throws AssessmentException, CombinerException {
		ArrayList<File> ret = new ArrayList<>();
		for (Assessment bundle : getBundles()) { // get all the bundles
			DivergenceAssessment da = (DivergenceAssessment)bundle;
			for (Finding f : da.getFindingList()) {
				// TODO: should only add note if there are multiple findings?
				if (!da.getVulnKey().contains("Unique")) {
					StringBuilder text = new StringBuilder();
					text.append(Messages.getMessage("combiner.fix.node")); text.append(System.lineSeparator()); 
					text.append(getDetailFromNode(da.getDivergentNode().getMethod(), da.getDivergentNode().getFile(),da.getDivergentNode().getLine()));
					text.append(System.lineSeparator());
					if (da.getDivergentNode().getAlternateNodes().keySet().size() > 0) {
						text.append(System.lineSeparator()); text.append(System.lineSeparator()); text.append(Messages.getMessage("combiner.fix.alternate")); text.append(System.lineSeparator());
						for (AlternateNode alt : da.getDivergentNode().getAlternateNodes().values()) {
							text.append(getDetailFromNode(alt.getMethod(), alt.getFile(),alt.getLine())); text.append(System.lineSeparator()); text.append(System.lineSeparator());
						}
					}
					if (f.getNote()!=null)
						f.setNote(f.getNote() + System.lineSeparator() + text.toString());
					else
						f.setNote(text.toString());
				}
			}
			// Keys that agree in their first 25 characters give the same file name.
			File save = new File(dir, da.getFileName()+".ozasmt");
			da.save90(save);
			ret.add(save);
		}
		
		return ret;
	}
	
	private String getDetailFromNode(String method, String file, int line) {
		StringBuilder text = new StringBuilder();

		text.append(method); text.append(System.lineSeparator());
		text.append("\t"); text.append(Messages.getMessage("combiner.fix.file", file)); text.append(System.lineSeparator());
		text.append("\t"); text.append(Messages.getMessage("combiner.fix.line", line));
		return text.toString();
	}
	
	public ArrayList<Assessment> getBundles() throws CombinerException {
		// set up each bundle, with findings
		ArrayList<Assessment> ret = new ArrayList<>();
		HashMap<String,Integer> vuln_counts = new HashMap<>();
		for (String cn : m_divergences.keySet()) {
			DivergentNode d = m_divergences.get(cn);
			// Name is count, optional "Unique_", then short vulnerability names, e.g. 3 findings
			// of SQL injection and XSS give "3_SQLi_XSS". The vulnerability order follows the
			// map's iteration order.
			StringBuffer nameBuilder = new StringBuffer();
			nameBuilder.append(d.getFindings().size());
			nameBuilder.append("_");
			if (d.getNode().startsWith("Unique"))
				nameBuilder.append("Unique_");
			// TODO: should perhaps sort
			for (String v : d.getVulnerabilities().keySet()) { // add vulns to key
				nameBuilder.append(getShortVulnName(v));
				nameBuilder.append("_");
			}
			nameBuilder.deleteCharAt(nameBuilder.length()-1); // remove trailing _
			// some keys might be exactly the same, so disambiguate here
			if (vuln_counts.containsKey(nameBuilder.toString())) { 
				int temp = vuln_counts.get(nameBuilder.toString());
				temp++;
				vuln_counts.put(nameBuilder.toString(), temp);
			}
			else {
				vuln_counts.put(nameBuilder.toString(), 1);
			}
			
			// The first bundle with a name keeps it unchanged. Later ones get a suffix, e.g.
			// "3_SQLi_XSS_2".
			String vuln_key;
			if (vuln_counts.get(nameBuilder.toString())>1)
				vuln_key = nameBuilder.toString() + "_" + vuln_counts.get(nameBuilder.toString());
			else
				vuln_key = nameBuilder.toString();
			DivergenceAssessment bundle = new DivergenceAssessment(vuln_key, m_divergences.get(cn));

			for (Finding f : d.getFindings())
				bundle.addFinding(f);
			
			bundle.getDetailsNode().setApplication(m_assessment.getDetailsNode().getApplication());
			bundle.getDetailsNode().setApplicationFile(m_assessment.getDetailsNode().getApplicationFile());
				
			ret.add(bundle);
		}
		return ret;
	}

	public int getFitness() {
		return getNumFixables();
	}
	
	/**
	 * Each fix group counts once, each unique finding with a trace once, and each extra
	 * vulnerability type on a node once.
	 */
	public int getNumFixables() {
		return getNumFixGroups() + getNumUniqueTraceFindings() + getNumContaminations(); // = number of tasks to make findings go away
	}
	
	public int getNumFixGroups() {
		// Subtracts the one unique node per vulnerability type, leaving only the shared fix nodes.
		return getDivergences().size() - getNumUniqueVulns();
	}
	
	public int getNumUniqueTraceFindings() {
		return getNumUniqueFindings() - m_no_trace_findings.size();
	}

	public int getNumContaminations() {
		// counts (n-1) for all divergences with n > 1 vulns associated with them
		// could perhaps get clever and check if any of the vulns add together so they could be fixed together... but they'll still propagate taint
		if (m_num_contaminations == -1) { // lazy initialization
			m_num_contaminations = 0;
			for (DivergentNode n : getDivergences().values()) {
				if (n.getVulnerabilities().size() > 1)
					m_num_contaminations += n.getVulnerabilities().size() - 1; // have to go (n-1) times
			}
		}
		return m_num_contaminations; 
	}	
	
	public int getNumUniqueFindings() { // total findings represented in unique divergent nodes (with and without traces)
		return m_num_unique_findings; 
	}

	public int getNumUniqueVulns() { // number of unique divergent nodes, one per vuln type
		return m_num_unique_vulns; 
	}
	
	public HashMap<TaintNode, TaintNode> getResultNodes() {
		return m_result_nodes;
	}

	/**
	 * Equality and hash depend only on the result node map, not on the assessment or findings.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_result_nodes == null) ? 0 : m_result_nodes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CombinerSolution))
			return false;
		CombinerSolution other = (CombinerSolution) obj;
		if (m_result_nodes == null) {
			if (other.m_result_nodes != null)
				return false;
		} else if (!m_result_nodes.equals(other.m_result_nodes))
			return false;
		return true;
	}

	public String getShortVulnName(String vuln) {
		// Skips "Vulnerability" (13 characters) plus one separator, e.g.
		// "Vulnerability.Injection.SQL" gives "Injection.SQL", then "SQLi".
		String ret = vuln.substring(vuln.indexOf("Vulnerability") + 14);
		// These first two use contains, so any longer name with that part collapses to the short
		// form.
		if (ret.contains("Validation.Required.BusinessLogic"))
			ret = "BusinessLogic";
		if (ret.contains("ErrorHandling.RevealDetails.StackTrace"))
			ret = "RevealDetails";
		if (ret.equals("Injection.SecondOrder"))
			ret = "SOI"; // second order injection
		if (ret.equals("Injection.SQL"))
			ret = "SQLi";
		if (ret.equals("Quality.TestCode"))
			ret = "TestCode";
		if (ret.equals("CrossSiteScripting"))
			ret = "XSS";
		if (ret.equals("Validation.Required.URL.Redirect"))
			ret = "URL.Redirect";
		if (ret.equals("Authentication.Credentials.Unprotected"))
			ret = "Unprotected.Creds";
		if (ret.equals("Injection.HttpResponseSplitting"))
			ret = "HttpResponseSplitting";		
		if (ret.equals("Validation.EncodingRequired"))
			ret = "EncodingRequired";		
		return ret;
	}

}
