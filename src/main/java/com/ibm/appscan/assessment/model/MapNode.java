/*
 * Builds a counted tree of call-site signatures from taint traces, with children keyed by
 * signature. addFinding extends one path per finding, and getDetails prints the subtree as
 * indented text.
 */
package com.ibm.appscan.assessment.model;

import java.util.HashMap;

public class MapNode 
{

	
	private String m_node;
	private Integer m_count = 1;
	private HashMap<String, MapNode> m_child;

	public MapNode(String node)
	{
		m_child = new HashMap<String, MapNode>();
		m_node = node;
	}
	
	public Integer getCount()
	{
		return m_count;
	}
	
	public void incrementCount()
	{
		m_count++;
	}
	
	/**
	 * Takes the first taint after start_index that has trace type "None" and a signature other
	 * than this node's. It counts that taint in the matching child, where new children start at 1,
	 * then recurses from its index.
	 */
	public void addFinding(Finding f, int start_index)
	{
		boolean start = false;
		int index = 0;
		for(Taint t : f.getTrace().getTaintList())
		{
			if(index > start_index)
				start = true;
			
			if(start && !t.getSite().getSignature().equals(m_node) && (t.getTrace_type().equals("None")))
			{
				if(!m_child.containsKey(t.getSite().getSignature()))
				{
					m_child.put(t.getSite().getSignature(), new MapNode(t.getSite().getSignature()));
				}
				else
				{
					m_child.get(t.getSite().getSignature()).incrementCount();
				}
				m_child.get(t.getSite().getSignature()).addFinding(f, index);
				break;
			}
			index++;
		}
	}
	
	public HashMap<String, MapNode> getChild()
	{
		return m_child;
	}
	
	public String getDetails(int level)
	{
		// Level 2 gives the prefix "2 --"; odd levels use '+' instead of '-'.
		String dash = level + " ";
		for(int i =0; i < level; i++)
		{
			if(level % 2 == 0)
			{
				dash += "-";
			}
			else
			{
				dash += "+";
			}
		}
		StringBuffer ret = new StringBuffer();
		ret.append(dash + m_node + ":" +m_count);
		ret.append(System.getProperty("line.separator"));
		for(MapNode c : m_child.values())
		{
			ret.append(c.getDetails(level + 1));
		}
		
		if(level == 1)
			ret.append(System.getProperty("line.separator"));

		return ret.toString();
	}
}
