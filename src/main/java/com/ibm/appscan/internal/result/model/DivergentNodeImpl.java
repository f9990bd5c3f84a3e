package com.ibm.appscan.internal.result.model;

import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.result.model.Severity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A divergent node: a location where related vulnerability findings are
 * grouped.
 */
public class DivergentNodeImpl implements IDivergentNode 
{
	private int m_id;
	private String m_signature;
	private Set<String> m_alternates;
	private File m_file;
	private int m_line;
	
	private Severity m_highestSeverity = Severity.None;
	
	private int m_info = 0;
	private int m_low = 0;
	private int m_medium = 0;
	private int m_high = 0;

	private List<IVulnerabilityFinding> m_findings = new ArrayList<IVulnerabilityFinding>();
	private Map<String, List<IVulnerabilityFinding>> m_findingsByType = new Hashtable<String, List<IVulnerabilityFinding>>();
	/**
	 * Filled by DivergentNodesContainer with capped totals from the combiner, not the number of
	 * findings actually added here.
	 */
	Map<String, Integer> m_typeCounts = new Hashtable<String, Integer>();
	List<IVulnerabilityType> m_types = new ArrayList<IVulnerabilityType>();
	
	/**
	 * Constructs a new divergent node.
	 * 
	 * @param id
	 *            The node id.
	 * @param signature
	 *            The node signature.
	 * @param alternates
	 *            The set of alternate signatures that map to this node.
	 * @param file
	 *            The file path or {@code null} to represent the absence of a 
	 *            known file.
	 * @param line
	 *            The line in the file for this node.
	 */
	DivergentNodeImpl(
		int id,
		String signature,
		Set<String> alternates,
		String file,
		int line) 
	{
		m_id = id;
		m_signature = signature;
		m_alternates = alternates;
		// A null path becomes File(""), so getFile never returns null.
		m_file = new File((file == null) ? "" : file);
		m_line = line;
	}

	/**
	 * Adds a vulnerability finding to this node.
	 * 
	 * @param finding
	 *            The finding to add.
	 * @return {@code false} if the limit of findings for the finding's type
	 *         has been reached, {@code true} otherwise.
	 */
	boolean add(VulnerabilityFinding finding) 
	{
		String type = finding.getVulnerabilityType().getName();
		synchronized(m_findingsByType)
		{
			// The first finding of a type only creates its list. Once a list holds
			// MAX_FINDINGS_PER_TYPE findings, further findings of that type are refused before any
			// counter or list changes.
			if (!m_findingsByType.containsKey(type)) 
			{
				m_findingsByType.put(type, new ArrayList<IVulnerabilityFinding>());
			} 
			else if (m_findingsByType.get(type).size() == DivergentNodesContainer.MAX_FINDINGS_PER_TYPE)
			{
				return false;
			}
		}

		Severity findingSev = finding.getServerity();
		// Uses the declaration order of Severity, so more severe values must be declared later,
		// with None lowest.
		if (m_highestSeverity.ordinal() < findingSev.ordinal()) 
		{
			m_highestSeverity = findingSev;
		}
		
		// A finding of any other severity updates no counter but is still added to both lists.
		switch(findingSev) 
		{
		case Informational:
			m_info++;
			break;
		case Low:
			m_low++;
			break;
		case Medium:
			m_medium++;
			break;
		case High:
			m_high++;
			break;
		default:
			break;
		}
		
		m_findings.add(finding);
		m_findingsByType.get(type).add(finding);
		return true;
	}
	
	@Override
	public int getID() 
	{
		return m_id;
	}

	@Override
	public String getSignature() 
	{
		return m_signature;
	}

	@Override
	public Collection<String> getAlternateSignatures() 
	{
		return m_alternates;
	}

	@Override
	public File getFile() 
	{
		return m_file;
	}

	@Override
	public int getLine() 
	{
		return m_line;
	}

	@Override
	public Severity getHighestSeverity() 
	{
		return m_highestSeverity;
	}
	
	@Override
	public Severity getHighestSeverity(String vulnType)
	{
		Severity sev = Severity.None;
		for (IVulnerabilityFinding finding : getVulnerabilityFindings(vulnType))
		{
			Severity findingSev = finding.getServerity();
			if (sev.ordinal() < findingSev.ordinal()) 
			{
				sev = findingSev;
			}
		}
		return sev;
	}
	
	@Override
	public int getInfoCount() 
	{
		return m_info;
	}

	@Override
	public int getLowCount() 
	{
		return m_low;
	}
	
	@Override
	public int getMediumCount() 
	{
		return m_medium;
	}
	
	@Override
	public int getHighCount() 
	{
		return m_high;
	}
	
	/**
	 * Sums the counters of findings actually added, unlike getCount(String), which reads the
	 * precomputed totals.
	 */
	@Override
	public int getCount(boolean includeInfoIssues) 
	{
		return (includeInfoIssues ? m_info : 0) + 
			m_low + 
			m_medium + 
			m_high;
	}
	
	@Override
	public int getCount(String vulnType) 
	{
		return m_typeCounts.containsKey(vulnType) ? 
			m_typeCounts.get(vulnType) : 0;
	}

	@Override
	public Collection<IVulnerabilityType> getVulnerabilityTypes() 
	{
		return m_types;
	}
	
	@Override
	public Collection<IVulnerabilityFinding> getVulnerabilityFindings() 
	{
		return m_findings;
	}
	
	@Override
	public Collection<IVulnerabilityFinding> getVulnerabilityFindings(String vulnType) 
	{
		if (m_findingsByType.containsKey(vulnType))
		{
			return m_findingsByType.get(vulnType);
		}
		// An unknown type gives an empty immutable list.
		return Collections.emptyList();
	}
	
	private String categorize(IDivergentNode node)
	{
		// nodes with unique signatures sort after all others
		return node.getSignature().startsWith("Unique_") ? "b" : "a";
	}
	
	/**
	 * Order: non-unique nodes before unique ones, then by High, Medium, Low and Info counts in
	 * descending order, then by ascending id. Double.compare on int values is exact.
	 */
	@Override
	public int compareTo(IDivergentNode other) 
	{
		// Without an equals override this is identity, so two distinct nodes reach the later
		// checks even with equal ids.
		if (other.equals(this)) return 0;

		// place nodes with unique signatures last
		int c = categorize(this).compareTo(categorize(other));
		if (c != 0) {
			return c;
		}
		
		// place larger nodes first
		c = Double.compare(other.getHighCount(), m_high);
		if (c != 0) {
			return c;
		}
		
		c = Double.compare(other.getMediumCount(), m_medium);
		if (c != 0) {
			return c;
		}
		
		c = Double.compare(other.getLowCount(), m_low);
		if (c != 0) {
			return c;
		}

		c = Double.compare(other.getInfoCount(), m_info);
		if (c != 0) {
			return c;
		}

		// ensure ordering
		return Double.compare(m_id, other.getID());
	}
}
