package com.ibm.appscan.vdb.annotation;

import java.util.List;
import java.util.TreeMap;

/**
 * An Annotation is a class that consists of a name and a list of values parsed from an annotation type.
 *
 */
public class VdbAnnotation{
    
    // annotation members
    private String m_name;
    private TreeMap <String, String> m_args;
    
    
    /**
     * Constructor
     * 
     * @param name
     *            annotation's name
     * @param args
     *            annotation's members
     */
    public VdbAnnotation (String name, List<String> args) {
        m_name = name;
        m_args = new TreeMap <String,String>();
        // Unnamed arguments become key0, key1, ... in list order. TreeMap orders keys as strings,
        // so key10 sorts before key2.
        int i =0;
        for (String arg: args) {
            m_args.put("key"+i,arg);
            i++;
        }
    }
    
    /**
     * Constructor
     * 
     * @param name
     *            annotation's name
     * @param tm_named_members
     *            annotation's named members
     * @param tm_value_members
     * 			   annotation's unnamed members          
     */
    public VdbAnnotation (String name, TreeMap <String, String> tm_named_members, List<String> tm_value_members) {
        m_name = name;
        // The named-members map is kept as passed, so the keys added below also appear in the
        // caller's map.
        m_args = tm_named_members;
        int i = 0;
        for(String arg : tm_value_members){
        	// Skips keys already taken by named members. For example, named key0 and key2 plus two
        	// values give key1 and key3.
        	while(m_args.containsKey("key"+i)){
        		i++;
        	}
        	m_args.put("key"+i, arg);
        	i++;
        }	
    }

    /**
     * Constructor
     * 
     * @param name
     *            annotation's name
     * @param m_args
     *            annotation's members
     */
    public VdbAnnotation (String name, TreeMap <String, String> m_args) {
        m_name = name;
        // The map is kept as passed, so later addAnnotationMember calls write into the caller's
        // map.
        this.m_args = m_args;
    }
    
    /**
     * Constructor
     * Creates an empty annotation
     * @param name
     *            annotation's name
     */
    public VdbAnnotation (String name) {
    	m_name = name;
        m_args = new TreeMap <String,String>();
    }
    
    
    /**
     * getArgs - returns a TreeMap of the annotation's arguments
     * @return the arguments by key
     */
    public TreeMap <String, String> getArgs() {
    	return this.m_args; 
    }

    
    /**
     * getter - returns the annotation's name
     * @return String
     */
    public String getName() {
        return m_name;
    }
    // End getName()

	/**
	 * Adds an annotation member to the args map and names it based on default naming conventions
	 * @param val
	 *
	 */
	public void addAnnotationMember(String val){
		// Uses the first free "valueN" key, a different prefix from the "keyN" keys the
		// constructors create. If value0 exists, the new member becomes value1.
		int i = 0;
		String createdKey = "value"+i;
		while(m_args.keySet().contains(createdKey)){
			i++;
			createdKey = "value"+i;
		}
		m_args.put(createdKey, val);
	}

	
	public void addAnnotationMember(String key, String val){		
		m_args.put(key, val);
	}
    /**
     * Convert to string method
     * 
     * @return String
     */
    public String toString() {
        
        StringBuffer str = new StringBuffer();
        
        // VdbAnnotation name
        str.append(this.m_name);
        str.append(",");
        // params
        if (!m_args.isEmpty()) {
            for (String value : this.m_args.keySet()) {
                str.append(value + "-" + m_args.get(value));
                str.append(",");
            }
        }
        // Drops the trailing comma. With no args this removes the comma after the name, so name
        // "A" gives "A", and "A" with key0=x gives "A,key0-x".
        str.deleteCharAt(str.length() - 1);
        return str.toString();
    }
	
    // End toString method()
	
	/**
	 * Overrides equals in the super class to determine two VdbAnnotation are equal
	 * 
	 * @param other - object to be compared to this annotation
	 * @return boolean - true if the given annotation is equal to this annotation
	 */
	public boolean equals(Object other){
		if(!(other instanceof VdbAnnotation)) return false;
		if(!this.getName().equals(((VdbAnnotation) other).getName())) return false;
		if(!this.getArgs().equals(((VdbAnnotation) other).getArgs())) return false;
		return true;
	}
	
	/**
	 * Overrides hashCode in the super class 
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal annotations get equal hash
		// codes.
		return this.m_name.hashCode() + 12 * this.m_args.hashCode();
	}

}
