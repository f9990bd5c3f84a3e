package com.ibm.appscan.assessment.model;

/**
 * One step of a trace. Ordering and equality use site, arg, direction and trace type; name and id
 * take no part in either.
 */
public class Taint implements Comparable<Taint> {
	/** The site. */
	private Site site;
	
	/** The index into the argument list. */
	private int arg;
	
	/** The name. */
	private String name;
	
	/** in or out? */
	private String direction;
	
	/** None, NotAValidator, etc.. */
	private String trace_type;
	
	private String id;

	/** The cached hash detail of the taint object. */
	private String m_hash_detail;
	
	/**
	 * Instantiates a new taint.
	 *
	 * @param site the site
	 * @param arg the arg
	 * @param name the name
	 * @param direction the direction
	 * @param trace_type the trace_type
	 */
	public Taint(Site site, int arg, String name, String direction, String trace_type){
		this.site = site;
		this.name = name;
		this.arg = arg;
		this.direction = direction;
		this.trace_type = trace_type;
	}
	
	/**
	 * Copy Constructor
	 * 
	 */
	public Taint(Taint t) {
		// The site is copied through Site's copy constructor. Id and the cached hash detail are
		// not carried over, so the copy has a null id and rebuilds its hash detail on first use.
		this.site = new Site(t.getSite());
		this.name = t.getName();
		this.arg = t.getArg();
		this.direction = t.getDirection();
		this.trace_type = t.getTrace_type();
	}

	/**
	 * Get the sites property.
	 *
	 * @return the site
	 */
	public Site getSite() {
		return site;
	}

	/**
	 * Set the sites property.
	 *
	 * @param site the site to set
	 */
	public void setSite(Site site) {
		this.site = site;
	}

	/**
	 * Get the arg property.
	 *
	 * @return the arg
	 */
	public Integer getArg() {
		return arg;
	}

	/**
	 * Set the arg property.
	 *
	 * @param arg the arg to set
	 */
	public void setArg(Integer arg) {
		// The Integer is unboxed into an int field, so passing null throws NullPointerException.
		this.arg = arg;
	}

	/**
	 * Get the name property.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name property.
	 *
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the direction property.
	 *
	 * @return the direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * Set the direction property.
	 *
	 * @param direction the direction to set
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * Get the trace_type property.
	 *
	 * @return the trace_type
	 */
	public String getTrace_type() {
		return trace_type;
	}

	/**
	 * Set the trace_type property.
	 *
	 * @param trace_type the trace_type to set
	 */
	public void setTrace_type(String trace_type) {
		this.trace_type = trace_type;
	}
	
	/**
	 * Get the id property.
	 *
	 * @return the id
	 */
	public String getId(){
		return this.id;
	}
	/**
	 * Set the id property.
	 *
	 * @param id the id to set
	 */
	public void setId(String id){
		this.id = id;
	}
	
	/**
	 * Checks to see if the Taint is a taint node in the trace (as opposed to a sink, source or node inside a method).
	 *
	 * @return true, if is taint node
	 */
	public boolean isTaintNode(){
	
		// We want to use these types of taints for calculating where taint was lost in the taint flow.
		if (  	(!this.getTrace_type().equals("NotAValidator")) &&
				(!this.getTrace_type().equals("TaintProp")) &&
				(!this.getTrace_type().equals("None")) ||
				((this.getSite().getSignature().equals("<external_caller>():void"))))
			return false;
		
		// This is our classification of a "taint node"
		return true;
	}
	
	/**
	 * Checks to see if the Taint is a sink in the trace
	 *
	 * @return true, if is sink
	 */
	public boolean isSink(){
		// Three trace types count as a sink: Sink, LostSink and VirtualLostSink.
		if (  	(this.getTrace_type().equals("Sink")) || 
				(this.isLostSink()) || 
				(this.isVirtualLostSink()) )
			return true;
		return false;
	}
	
	/**
	 * Check to see if the Taint is a lostSink within the taint flow
	 *
	 * @return true, if it is a lost sink
	 */
	public boolean isLostSink(){
		if (this.getTrace_type().equals("LostSink")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check to see if the Taint is a VirtualLostSink in the taint flow
	 *
	 * @return true, if it is a virtual lost sink
	 */
	public boolean isVirtualLostSink(){
		if ((this.getTrace_type().equals("VirtualLostSink") )) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if the Taint is a source in the taint flow
	 *
	 * @return true, if it is a source
	 */
	public boolean isSource(){
		if (this.getTrace_type().equals("Source")){
			return true;
		}
		return false;
	}
	
	/** {@inheritDoc} */
	public int compareTo(Taint t) {
		// The name and id properties are not compared
		int result = 0;
		
		// Fields are compared in a fixed order: site, arg, direction, trace type. The first
		// difference decides. A null direction or trace type throws NullPointerException.
		if ((result = this.getSite().compareTo(t.getSite())) != 0) {
			return result;
		}
		if ((result = this.getArg().compareTo(t.getArg())) != 0) {
			return result;
		}		
		if ((result = this.getDirection().compareTo(t.getDirection())) != 0) {
			return result;
		}		
		if ((result = this.getTrace_type().compareTo(t.getTrace_type())) != 0) {
			return result;
		}
		return 0;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		// Equal exactly when compareTo returns 0, so two taints that differ only in name or id are
		// equal.
		if (o instanceof Taint){
			if (this.compareTo((Taint)o) == 0)
				return true;
			else
				return false;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Built only from fields that compareTo checks, so equal taints share a hash. Site is
		// left out because its equality is decided by its compareTo.
		int result = arg;
		result = 31 * result + (direction == null ? 0 : direction.hashCode());
		result = 31 * result + (trace_type == null ? 0 : trace_type.hashCode());
		return result;
	}

	public String getHashDetail() {
		// Built on the first call and cached. Later setter calls do not change it. It includes
		// name, which compareTo ignores, and it leaves out arg and id.
		if (m_hash_detail == null) {
			StringBuilder ret = new StringBuilder();
			ret.append(getTrace_type());
			ret.append(getName());
			ret.append(getDirection());
			ret.append(getSite().getHashDetail());
			m_hash_detail = ret.toString();
		}
		return m_hash_detail;
	}

}
