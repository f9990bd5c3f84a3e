package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.diff.model.PropertyCompare;
import com.ibm.appscan.common.HashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A taint flow held as a list of taints plus a parallel order array. Derived views (source, sink,
 * filtered lists, signatures, data flow, hash) are computed on first request and then reused.
 */
public class Trace implements Comparable<Trace> {

	/** The taint list. */
	private LinkedList<Taint> taintList;

	/** The taint_only_list. */
	private LinkedList<Taint> taint_only_list;

	/** The source_taint_list. */
	private LinkedList<Taint> source_taint_list;

	/** The data flow. */
	private LinkedList<Taint> data_flow;
	
	/** The source list. */
	private ArrayList<String> m_source_list;
	
	/** The sink list. */
	private ArrayList<String> m_sink_list;
	
	/** The taint list. */
	private ArrayList<String> m_taint_list;
	
	/** The order. */
	private String[] order;
	
	/** The source. */
	private Taint source;

	/** The sink. */
	private Taint sink;
	
	/** The hash code. */
	private int m_hash_code = -1;

	/** The hash detail. */
	private String m_hash_detail;
	
	/** The call sites. */
	private HashMap<String, String> m_call_sites = new HashMap<String, String>();

	/**
	 * Instantiates a new trace.
	 */
	public Trace(){
		this.taintList = new LinkedList<Taint>();
	}

	/**
	 * Instantiates a new trace - Copy Constructor.
	 *
	 * @param t the trace to copy
	 */
	public Trace(Trace t){
		String[] srcOrder = t.getOrder();
		this.taintList = new LinkedList<Taint>();
		for (int i=0 ; i < t.getTaintList().size(); i++){
			// Each taint is deep-copied. Source, sink, the derived lists and the hash are not
			// copied and are recomputed on demand. Call sites are rebuilt by addTaintItem.
			this.addTaintItem(new Taint((Taint)t.getTaintList().get(i)), srcOrder[i]);	
		}
	}

	
	/**
	 * Sets the order.
	 *
	 * @param order the new order
	 */
	public void setOrder(String[] order){
		this.order = order;
	}
	
	@Override
	public int hashCode() {
		// -1 marks "not yet computed". Once set, the hash is kept even if the taints or the order
		// change later.
		if (m_hash_code == -1)
			m_hash_code = HashUtil.hash(23, getHashDetail().toCharArray());
		return m_hash_code;
	}

	/**
	 * Gets the hash detail.
	 *
	 * @return the hash detail
	 */
	public String getHashDetail(){
		if (m_hash_detail == null) {
			StringBuilder ret = new StringBuilder();
			// The order must be set before this is called. The result is the order length followed
			// by each taint's hash detail in list order.
			ret.append(getOrder().length);

			for (Taint t : getTaintList())
				ret.append(t.getHashDetail());

			m_hash_detail = ret.toString();
		}
		return m_hash_detail;
	}

	/**
	 * Adds a new taint item to the list and adds the order.
	 * @param t the taint
	 * @param order the order
	 */
	public void addTaintItem(Taint t, String order){
		// The taint list and the order array grow together, so index i in one matches index i in
		// the other.
		this.taintList.add(t);
		addOrder(order);
		
		// record the signature of this taint's site as a call site
		m_call_sites.put(t.getSite().getSignature(), "");
	}
	
	/**
	 * Gets the call sites, keyed by signature.
	 *
	 * @return the call sites
	 */
	public HashMap<String, String> getCallSites() {
		// This is the live map, not a copy. Values are always empty strings, so it acts as a set
		// of signatures, and a repeated signature keeps one key.
		return m_call_sites;
	}

	/**
	 * Gets the taint list.
	 *
	 * @return the taint list
	 */
	public LinkedList<Taint> getTaintList() {
		return taintList;
	}

	/**
	 * Sets the taint list.
	 *
	 * @param taintItems the new taint list
	 */
	public void setTaintList(LinkedList<Taint> taintItems) {
		this.taintList = taintItems;
	}

	
	/**
	 * Adds a call site or a node in the taint flow.
	 *
	 * @param order the order
	 */
	public void addOrder(String order) {
		// Each call copies the array into a new one that is one entry longer, so adding n items
		// copies on the order of n squared entries. Existing order is kept.
		if (this.order != null){
			ArrayList<String> temp = new ArrayList<String>();
			for (String s : this.order)
				temp.add(s);
			temp.add(order);
			this.order = new String[temp.size()];
			temp.toArray(this.order);
		}
		else {
			this.order = new String[1];
			this.order[0] = order; 
		}	
	}

	/**
	 * Gets the order.
	 *
	 * @return the order
	 */
	public String[] getOrder() {
		return order;
	}

	/**
	 * Gets the taint only list.
	 *
	 * @return the taint only list
	 */
	public LinkedList<Taint> getTaintOnlyList() {		
		// Built once. Index 0 is skipped, and only None, TaintProp and NotAValidator taints are
		// kept. Taints added afterwards are not reflected.
		if (taint_only_list == null){
			// put all the taints into this list
			taint_only_list = new LinkedList<Taint>();
			
			// skip the first item in the taint list
			for (int i=1 ; i < getTaintList().size() ; i++){
				if ( 
					(taintList.get(i).getTrace_type().equals("None")) ||
					(taintList.get(i).getTrace_type().equals("TaintProp")) ||
					(taintList.get(i).getTrace_type().equals("NotAValidator")) 
					){ 
					taint_only_list.add(taintList.get(i));
				}
			}			
		}
		return taint_only_list;
	}

	/**
	 * Gets the taint source list.
	 *
	 * @return the taint source list
	 */
	public LinkedList<Taint> getTaintSourceList() {		
		// Built once from index 1 onward and keeps only taints of type None.
		if (source_taint_list == null){
			source_taint_list = new LinkedList<Taint>();
			
			// skip the first item in the taint list
			for (int i=1 ; i < getTaintList().size() ; i++){
				if ( 
					(taintList.get(i).getTrace_type().equals("None"))
					){
					source_taint_list.add(taintList.get(i));
				}
			}			
		}
		return source_taint_list;
	}
	
	/**
	 * Get the source Taint item
	 *
	 * @return the source
	 */
	public Taint getSource() {
		Taint t;
		// The first Source taint is cached. If there is none, this returns null and the list is
		// scanned again on every call.
		if (source == null){
			Iterator iterator = getTaintList().iterator();
			while (iterator.hasNext()){
				t = (Taint)iterator.next();
				if (t.getTrace_type().equals("Source")){
					source = t;
					
					// for automatic_callback and external_source sources, the source is taken from the third item of the taint list
					if (t.getSite().getSignature().contains("automatic_callback")){
						// get(2) throws IndexOutOfBoundsException when the list has fewer than
						// three items.
						source = this.getTaintList().get(2);
					}
					if (t.getSite().getSignature().contains("external_source")){
						source = this.getTaintList().get(2);
					}
					break;
				}
			}
		}		
		return source;
	}
		
	
	/**
	 * Get the sink Taint item
	 *
	 * @return the sink
	 */
	public Taint getSink() {
		// The first Sink, LostSink or VirtualLostSink in list order is used. If there is none,
		// this returns null.
		if (sink == null){
			for (Taint t2 : getTaintList()){
				if (
						(t2.getTrace_type().equals("Sink")) || 
						(t2.getTrace_type().equals("LostSink")) || 
						(t2.getTrace_type().equals("VirtualLostSink"))
					){
					sink = t2;
					break;
				}
			}
		}		
		return sink;
	}
	
	/**
	 * Get the data flow list
	 *
	 * @return the list of taints
	 */
	public LinkedList<Taint> getDataFlow() {
		if (data_flow == null){
			DataFlowBuilder df = new DataFlowBuilder(this);
			data_flow = df.getDataFlowTrace();
		}		
		return data_flow;
	}
	

	/**
	 * Gets the source signature list.
	 *
	 * @return the source signature list
	 */
	public ArrayList<String> getSourceSignatureList() {
		if (m_source_list == null){
			m_source_list = new ArrayList<String>();
			// Throws NullPointerException when the trace has no Source taint. The list always has
			// exactly one entry.
			m_source_list.add(this.getSource().getSite().getSignature());
		}
		
		return m_source_list;
	}

	/**
	 * Gets the sink signature list.
	 *
	 * @return the sink signature list
	 */
	public ArrayList<String> getSinkSignatureList() {
		if (m_sink_list == null){
			m_sink_list = new ArrayList<String>();
			m_sink_list.add(this.getSink().getSite().getSignature());
		}
		
		return m_sink_list;
	}

	/**
	 * Gets the taint signature list.
	 *
	 * @return the taint signature list
	 */
	public ArrayList<String> getTaintSignatureList() {
		if (m_taint_list == null){
			m_taint_list = new ArrayList<String>();
			for (Taint t : this.getTaintOnlyList())
				m_taint_list.add(t.getSite().getSignature());
		}		
		return m_taint_list;
	}		
	
	/** {@inheritDoc} */
	public int compareTo(Trace t) {	
		int result = 0;

		// Comparison runs in this order: source, sink, taint list, order. A source is compared
		// only when this trace has one. Sinks are compared only when both traces have one.
		if (this.getSource() != null) {
			if ((result = this.getSource().compareTo(t.getSource())) != 0) {
				return result;
			}
		}		
		if (this.getSink() != null) {
			if ( t.getSink() != null) {
				if ((result = this.getSink().compareTo(t.getSink())) != 0) {
					return result;
				}
			}
		}
		if ((result = PropertyCompare.compare(this.getTaintList(),t.getTaintList())) != 0) {
			return result;
		}	
		if ((result = PropertyCompare.compare(this.getOrder(),t.getOrder())) != 0) {
			return result;
		}	
		return 0;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		// Equal exactly when compareTo returns 0.
		if (o instanceof Trace){
			if (this.compareTo((Trace)o) == 0)
				return true;
			else
				return false;
		}		
		return false;
	}
	
}
