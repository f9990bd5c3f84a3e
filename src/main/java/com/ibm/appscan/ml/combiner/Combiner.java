package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.Taint;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.ml.combiner.divergence.TaintNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract root class for different combination algorithms
 *
 */
public abstract class Combiner 
{
	/**
	 * Ascending by weight, so sortNodes puts the lightest nodes first.
	 */
	protected class TaintNodeComparator implements Comparator<TaintNode>{
		@Override
		public int compare(TaintNode node1, TaintNode node2) {
			return Double.compare(getWeight(node1), getWeight(node2));
		}	
	}
	
	private static final boolean doExclude = false;
	private CombinerSolution m_solution;
	private Assessment m_assessment;
	private int m_vulnerability_tolerance = 3;
	private List<Finding> m_findings; 
	private List<Finding> m_no_trace_findings; 
	private List<TaintNode> m_nodes; 
	private ArrayList<CombinerListener> m_listeners = new ArrayList<CombinerListener>();
	private HashMap<TaintNode,TaintNode> m_result_nodes; 
	private HashMap<String, TaintNode> m_gain_vs_cost;
	
	/**
	 * Constructor
	 * @param assessment : root Assessment
	 * @throws CombinerException : combiner exception
	 */
	public Combiner(Assessment assessment) throws CombinerException {
		this(assessment, null);
	}
	
	/**
	 * @param assessment : root Assessment
	 * @param listener : CombinerListener to fire events
	 * @throws CombinerException : combiner exception
	 */
	public Combiner(Assessment assessment, CombinerListener listener) throws CombinerException {
		m_assessment = assessment;
		if(listener != null){
			m_listeners.add(listener);
		}
		// Overrides of setTaintNodes run during this call, before a subclass's own fields are
		// initialized. Listeners added later with addListener miss every event fired here.
		initialize();
		fireNewCombinerStage(Messages.getMessage("combiner.stage.divergence"));
	}

	/**
	 * Initialize (populate structures)
	 * @throws CombinerException : combiner exception
	 */
	private void initialize() throws CombinerException {
		// A copy, so the removals below never touch the assessment's own list.
		m_findings = new ArrayList<Finding>( m_assessment.getFindingList() );
		m_no_trace_findings = new ArrayList<Finding>();
		m_result_nodes = new HashMap<TaintNode, TaintNode>();
		
		// Must precede setTaintNodes: node finding indices refer to positions in the trimmed list,
		// and node costs must not count no-trace findings.
		removeNoTraceFindings();
		setTaintNodes();
	}
	
	/**
	 * Algorithm execution
	 * @throws CombinerException : combiner exception
	 */
	public abstract void run() throws CombinerException;
	
	/**
	 * Get the weight of a TaintNode used for determinism and weight
	 * @param node : TaintNode
	 * @return weight
	 */
	protected double getWeight(TaintNode node){
		// Linear up to the tolerance, then cost^(cost - tolerance). With tolerance 3: cost 3 gives
		// 3, 4 gives 4, 5 gives 25, 6 gives 216.
		if(node.getCost() <= m_vulnerability_tolerance){
			return node.getCost();
		}
		else{
			return Math.pow(node.getCost(),
							(node.getCost() - m_vulnerability_tolerance));
		}
	}
	
	/**
	 * Set the taint nodes that comprise the combination problem 
	 * @throws CombinerException : exception
	 */
	protected void setTaintNodes() throws CombinerException {
		fireNewCombinerStage(Messages.getMessage("combiner.stage.taint.nodes"));
		TaintNode node;
		HashMap<String, TaintNode> gain_vs_cost = new HashMap<String, TaintNode>();
		
		for(int i=0;i < m_findings.size();i++)
		{
			Finding finding = m_findings.get(i);
			
			// Findings for this language get one node named after their file, with position 1 and
			// line 0, and were never dropped as no-trace.
			if(finding.getLanguage() != Language.LANGUAGE.WS){
				// Walks from the last step down to index 0, so every step, a one-step flow's too,
				// becomes a node.
				for(int j = finding.getTrace().getDataFlow().size()-1;j >= 0;j--){
					String node_name = getNodeName((Taint) finding.getTrace().getDataFlow().get(j));
					
					// The first sighting creates the node; later sightings, from this or other
					// findings, are added to it by handleNode.
					if(!gain_vs_cost.containsKey(node_name)){
						gain_vs_cost.put(node_name,
								node = new TaintNode(node_name,
										finding.getData().getVuln_type(),
										j,
										i,
										((Taint) finding.getTrace().getDataFlow().get(j)).getSite().getFile(), 
								  		((Taint) finding.getTrace().getDataFlow().get(j)).getSite().getLine()));
					}
					else{
						node = gain_vs_cost.get(node_name);
						node.handleNode(finding.getData().getVuln_type(),j,i);
					}
				}
			}
			else{
				String node_name = finding.getFile();
				if(!gain_vs_cost.containsKey(node_name)){
					gain_vs_cost.put(node_name,
							node = new TaintNode(node_name,
									finding.getData().getVuln_type(),
									1,
									i,
									finding.getFile(), 0));
				}
				else{
					node = gain_vs_cost.get(node_name);
					node.handleNode(finding.getData().getVuln_type(),1,i);
				}
			}
			
			fireFindingProcessed();
		}
		
		m_gain_vs_cost = gain_vs_cost;
		// HashMap iteration order is unspecified, so this list has no fixed order until sortNodes
		// runs.
		m_nodes = new ArrayList<TaintNode>(gain_vs_cost.values());
	}
	
	/**
	 * Get the node name associated with the Taint
	 * @param taint : Taint
	 * @return node name/signature
	 * @throws CombinerException : exception
	 */
	public String getNodeName(Taint taint) throws CombinerException{
		// Taints of type "None" are keyed by signature alone and merge across locations. Others
		// add the bare file name and line, e.g. "sig{A.java=42}", so same-named files in different
		// folders share a node.
		if(taint.getTrace_type().equals("None"))
			return taint.getSite().getSignature(); 
		else
			return taint.getSite().getSignature() + "{"+new File(taint.getSite().getFile()).getName()+"="+taint.getSite().getLine()+"}";
	}
	
	/**
	 * Remove nodes that exceed the tolerance
	 */
	@SuppressWarnings("unused")
	private void removeNodesOverTolerance() {
		
		for(int i=m_nodes.size()-1;i >= 0;i--){
			if(m_nodes.get(i).getCost() > m_vulnerability_tolerance){
				m_nodes.remove(i);
			}
		}
		
	}
	
	/**
	 * This should occur before the nodes are 
	 * computed in order to have a correct count for
	 * the node weight!
	 */
	private void removeNoTraceFindings(){
		fireNewCombinerStage(Messages.getMessage("combiner.removing.no.trace"));
		// Reverse order, so removing an entry does not shift the ones still to be checked.
		for(int i=m_findings.size()-1;i >= 0;i--)
		{
			if((m_findings.get(i).getTrace() == null || m_findings.get(i).getTrace().getDataFlow().isEmpty())
					&& m_findings.get(i).getLanguage() != Language.LANGUAGE.WS){
				m_no_trace_findings.add(m_findings.get(i));
				m_findings.remove(i);
				// Together with the one event per remaining finding in setTaintNodes, listeners
				// get exactly one event per original finding.
				fireFindingProcessed(); //notify progress monitor
			}
		}
	}
	
	/**
	 * @return Assessment
	 */
	protected Assessment getAssessment(){
		return m_assessment;
	}

	/**
	 * @return {@link com.ibm.appscan.ml.combiner.CombinerSolution}
	 * @throws CombinerException : exception
	 */
	public CombinerSolution getSolution() throws CombinerException{
		// run executes once and the result is cached; if run throws, m_solution stays null and the
		// next call runs again.
		if(m_solution == null){
        	this.run();
			m_solution = new CombinerSolution(m_assessment,
					m_result_nodes,
					m_findings,
					m_no_trace_findings);
		}
        
		return m_solution;
	}
	
	/**
	 * Check if all values of the boolean array are true; if
	 * so, return true, otherwise return false
	 * 
	 * @param covered : boolean array
	 * @return true if all are marked, false otherwise
	 */
	protected boolean all_covered(boolean[] covered){
		// An empty array counts as all covered.
		for (boolean test : covered){
			if(!test){
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the indices of the nodes associated with a finding
	 * @param finding : finding index
	 * @return indices into the node list
	 */
	protected ArrayList<Integer> getNodesThatContainFinding(int finding){
		// The finding index refers to the trimmed findings list; the returned indices refer to the
		// current m_nodes order, which sortNodes and setNodes change.
		ArrayList<Integer> results = new ArrayList<Integer>();
		
		for(int i=0;i<m_nodes.size();i++){
			if(m_nodes.get(i).getAssociatedFindings().containsKey(finding)){
				results.add(i);
			}
		}
		
		return results;
	}
	
	/**
	 * @return "gain vs. cost" map of HashMap<{@link String}, {@link TaintNode}>
	 */
	public HashMap<String, TaintNode> getM_gain_vs_cost() {
		return m_gain_vs_cost;
	}
	
	/**
	 * Add a {@link CombinerListener} 
	 * @param listener : CombinerListener
	 */
	public void addListener(CombinerListener listener){
		m_listeners.add(listener);
	}
	
	/**
	 * Remove a {@link CombinerListener} 
	 * @param listener : CombinerListener
	 */
	public void removeListener(CombinerListener listener){
		m_listeners.remove(listener);
	}
	
	/**
	 * Signal listeners that a new stage has started
	 * @param stage : stage started
	 */
	public void fireNewCombinerStage(String stage){
		for(CombinerListener l : m_listeners){
			l.handleStage(stage);
		}
	}
	
	/**
	 * Signal listeners that a finding has been processed
	 */
	public void fireFindingProcessed(){
		for(CombinerListener l : m_listeners){
			l.handleFindingProcessed();
		}		
	}

	/**
	 * Sort nodes by their weights
	 */
	protected void sortNodes(){
		Collections.sort(m_nodes,new TaintNodeComparator());
	}

	/**
	 * @return list of {@link com.ibm.appscan.assessment.model.Finding}s
	 */
	public List<Finding> getFindings() {
		return m_findings;
	}

	/**
	 * @return list of findings with no traces
	 */
	public List<Finding> getNoTraceFindings() {
		return m_no_trace_findings;
	}

	/**
	 * @return list of {@link com.ibm.appscan.ml.combiner.divergence.TaintNode}s
	 */
	public List<TaintNode> getNodes() {
		return m_nodes;
	}

	/**
	 * @return map of result nodes
	 */
	public HashMap<TaintNode, TaintNode> getResultNodes() {
		return m_result_nodes;
	}
	
	/**
	 * Set the map of result nodes
	 * @param result_nodes : map
	 */
	public void setResultNodes(HashMap<TaintNode, TaintNode> result_nodes){
		m_result_nodes = result_nodes;
	}
	/**
	 * @return vulnerability tolerance
	 */
	public int getVulnerabilityTolerance() {
		return m_vulnerability_tolerance;
	}
	
	/**
	 * Set the list of {@link com.ibm.appscan.ml.combiner.divergence.TaintNode}s
	 * @param nodes : list
	 */
	public void setNodes(List<TaintNode> nodes) {
		this.m_nodes = nodes;
	}

	/**
	 * Set "gain vs. cost" map of HashMap<{@link String}, {@link TaintNode}>
	 * @param gain_vs_cost : map
	 */
	public void setGainVsCost(HashMap<String, TaintNode> gain_vs_cost) {
		m_gain_vs_cost = gain_vs_cost;
	}
}
