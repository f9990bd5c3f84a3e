/*
 * Returns sorted copies of vulnerability collections for display. The inputs are copied into new
 * lists, so the callers' collections keep their own order.
 */
package com.ibm.appscan.triage.utils;

import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class for sorting collections.
 */
public class SortUtil
{
	/**
	 * Sort the vulnerability types by highest severity (descending), then by name.
	 * 
	 * @param node the divergent node to get the types from
	 * @return the list of sorted types
	 */
	public static Collection<IVulnerabilityType> sortTypes(final IDivergentNode node)
	{
		List<IVulnerabilityType> list = new ArrayList<IVulnerabilityType>(node.getVulnerabilityTypes());
		Collections.sort(list, new Comparator<IVulnerabilityType>()
		{
			@Override
			public int compare(IVulnerabilityType type1, IVulnerabilityType type2)
			{
				String name1 = type1.getName();
				String name2 = type2.getName();
				// The arguments are swapped so higher severities sort first; the value compared is
				// the node's highest severity for that type name.
				int c = node.getHighestSeverity(name2).compareTo(node.getHighestSeverity(name1));
				
				if (c != 0)
					return c;
				
				// Types with the same top severity fall back to ascending name order.
				return name1.compareTo(name2);
			}
		});
		
		return list;
	}
  
	/**
	 * Sort the findings by severity (descending), then by file name, then by line.
	 * 
	 * @param findings the findings to sort
	 * @return the list of sorted findings
	 */
	public static Collection<IVulnerabilityFinding> sortFindings(Collection<IVulnerabilityFinding> findings)
	{
		List<IVulnerabilityFinding> list = new ArrayList<IVulnerabilityFinding>(findings);
		Collections.sort(list, new Comparator<IVulnerabilityFinding>()
		{
			@Override
			public int compare(IVulnerabilityFinding finding1, IVulnerabilityFinding finding2)
			{
				// The comparison is reversed so the most severe findings come first.
				int c = finding2.getServerity().compareTo(finding1.getServerity());
				
				if (c != 0)
					return c;
				
				// Only the last element of each path is compared, so findings in same-named files
				// from different directories are ordered together by line.
				String name1 = new File(finding1.getFilePath()).getName();
				String name2 = new File(finding2.getFilePath()).getName();
				
				c = name1.compareTo(name2);
				
				if (c != 0)
					return c;

				// The line values are passed to Double.compare, which gives ascending line order
				// within the same file name.
				return Double.compare(finding1.getLine(), finding2.getLine());
			}
		});
		
		return list;
	}
}
