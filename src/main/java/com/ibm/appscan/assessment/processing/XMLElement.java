package com.ibm.appscan.assessment.processing;

import java.util.HashMap;

/**
 * XMLElement 
 * 
 * This simple class represents an XML element with
 * variables for name and associative children. 
 * 
 *
 */
public class XMLElement {

	private String m_name;
	/**
	 * Keyed by local name, so there is at most one child per name.
	 */
	private HashMap<String,XMLElement> m_children = new HashMap<String,XMLElement>();
	private XMLElement m_parent;
	private boolean m_closed = false;
	private String m_id;
	
	/**
	 * XMLElement 
	 * 
	 * Simple model for an XMLElement
	 * 
	 * @param name
	 * @param parent (can be <code>null</code>)
	 */
	public XMLElement(String name, XMLElement parent){
		m_name = name;
		m_parent = parent;
	}

	public boolean isClosed(){
		return m_closed;
	}
	
	public void clearChildren(){
		m_children.clear();
	}
	
	public void setClosed(boolean closed){
		m_closed = closed;
	}
	
	public boolean hasChild(String name){
		return m_children.containsKey(name);
	}
	
	public boolean hasChildren(){
		if ( m_children.keySet().size() > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * getId 
	 * 
	 * This simple and quick way to building an id
	 * so that elements can be associated and stored
	 * quickly and in a unique way even though there
	 * can be duplication in local name.
	 * 
	 * Format: localname:parents:parents
	 * 
	 * @return
	 */
	public String getId(){
		// Computed once and cached; later changes to the tree do not update it. Root "A" gives
		// "A:A"; "C" under "B" under root "A" gives "C:B:A".
		if ( m_id == null ) {
			final StringBuffer id = new StringBuffer();
			if ( getParent() == null ) {
				id.append(m_name + ":" + m_name); //$NON-NLS-1$
			} else {
				id.append(m_name);
				processParent(getParent(), id);
			}
			m_id = id.toString();
		}
		return m_id;
	}
	
	/**
	 * Walks up to the root, appending one ":name" per ancestor; recursion depth equals the
	 * element's depth.
	 */
	private void processParent(XMLElement parent, StringBuffer id){
		id.append(":"); //$NON-NLS-1$
		id.append(parent.getName());
		if ( parent.getParent() != null ){
			processParent(parent.getParent(), id);
		}
	}
	
	/**
	 * addChild 
	 * 
	 * This accepts the child element and returns
	 * the child that has been inserted into the map.
	 * 
	 * Its traversal should be up to the caller.
	 * 
	 * @param name
	 * 
	 * @return
	 */
	public XMLElement addChild(String name){
		// A second child with the same name replaces the first along with its subtree; the
		// returned element is always the new one.
		m_children.put(name, new XMLElement(name, this));
		return (m_children.get(name));
	}
	
	/**
	 * getParent 
	 * 
	 * @return XMLElement. May be <code>null</code> if root
	 */
	public XMLElement getParent(){
		return m_parent;
	}
	
	/**
	 * getParentName 
	 * 
	 * @return String. May be <code>null</code> if root
	 */
	public String getParentName(){
		if ( m_parent == null ){
			return null;
		}
		return m_parent.getName();
	}
	
	public String getName(){
		return m_name;
	}
}
