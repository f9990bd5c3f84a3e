/*
 * Derives quality scores and tallies from one Assessment. getQuality averages the source and sink
 * percentages, which are computed fresh on each call from distinct map keys. The count,
 * potential-source and vulnerability methods compute once and cache, using -1 or null as the
 * not-yet-computed marker, so later changes to the Assessment are not reflected in them.
 */
package com.ibm.appscan.assessment.model;

import java.util.HashMap;

public class Quality 
{
	private Assessment m_assesment;
	private int m_source_count = -1;
	private int m_sink_count = -1;
	private int m_missing_source_count = -1;
	private int m_lost_sink_count = -1;
	private int m_virtual_lost_sink_count = -1;
	private HashMap<String, String> m_potential_sources;
	private HashMap<String, Integer> m_vulns;
	
	public Quality(Assessment a)
	{
		m_assesment = a;
	}
	
	public double getQuality()
	{
		double ret= 0;		
		// Equal weights: a source score of 80 and a sink score of 60 give 70.
		ret += (getSourceQuality()) * 0.50;
		ret += (getSinkQuality()) * .50;	
		return ret;
	}
	
	public double getSourceQuality()
	{
		// Percent of sources that are neither potential nor missing, by distinct keys: 8 sources,
		// 1 potential and 1 missing give 100*(1-2/10)=80. With all three maps empty the division
		// is 0/0 and the result is NaN.
		return (100 * (1 -(double) (m_assesment.getPotentialSources().keySet().size() + m_assesment.getMissingSources().keySet().size())
				/ (((double)m_assesment.getSources().keySet().size()  + m_assesment.getPotentialSources().keySet().size() + m_assesment.getMissingSources().keySet().size()))));
	}
	
	public double getSinkQuality()
	{
		// Same formula for sinks, counting lost and virtual lost sinks as the misses.
		return (100 * (1 -(double) (m_assesment.getLostSinks().keySet().size() + (m_assesment.getVirtualLostSinks().keySet().size()))
				/ ((double)m_assesment.getSinks().keySet().size() + m_assesment.getLostSinks().keySet().size() + m_assesment.getVirtualLostSinks().keySet().size())));
	}
	
	public int getSourceCount()
	{
		if(m_source_count == -1)
		{
			m_source_count = 0;
			for(String key : m_assesment.getSources().keySet())
			{
				m_source_count += m_assesment.getSources().get(key);
			}
		}
		return m_source_count;
	}
	
	public int getSinkCount()
	{
		if(m_sink_count == -1)
		{
			m_sink_count = 0;
			for(String key : m_assesment.getSinks().keySet())
			{
				m_sink_count += m_assesment.getSinks().get(key);
			}
		}
		return m_sink_count;
	}
	
	public int getMissingSourceCount()
	{
		if(m_missing_source_count == -1)
		{
			m_missing_source_count = 0;
			for(String key : m_assesment.getMissingSources().keySet())
			{
				// Missing sources are nested maps, so the total sums the inner counts across every
				// outer key.
				for(String f : m_assesment.getMissingSources().get(key).keySet())
				{
					m_missing_source_count += m_assesment.getMissingSources().get(key).get(f);
				}	
			}
		}
		return m_missing_source_count;
	}
	
	public int getLostSinkCount()
	{
		if(m_lost_sink_count == -1)
		{
			m_lost_sink_count = 0;
			for(String key : m_assesment.getLostSinks().keySet())
			{
				m_lost_sink_count += m_assesment.getLostSinks().get(key);
			}
		}
		return m_lost_sink_count;
	}
	
	public int getVirtualLostSinkCount()
	{
		if(m_virtual_lost_sink_count == -1)
		{
			m_virtual_lost_sink_count = 0;
			for(String key : m_assesment.getVirtualLostSinks().keySet())
			{
				m_virtual_lost_sink_count += m_assesment.getVirtualLostSinks().get(key);
			}
		}
		return m_virtual_lost_sink_count;
	}
	
	public HashMap<String, String> getPotentialSources()
	{
		if(m_potential_sources == null)
		{
			m_potential_sources = new HashMap<String, String>();
			// Keeps only potential sources that are not already listed as sources.
			for(String potential_source : m_assesment.getPotentialSources().keySet())
			{
				if(!m_assesment.getSources().containsKey(potential_source))
				{
					m_potential_sources.put(potential_source, m_assesment.getPotentialSources().get(potential_source));
				}
			}
		}
		return m_potential_sources;
	}
	
	public HashMap<String, Integer> getVulnCounts()
	{
		if(m_vulns == null)
		{
			m_vulns = new HashMap<String, Integer>();
			for(Finding f : m_assesment.getFindingList())
			{
				// Tallies findings per vulnerability type, starting each new type at 0 before
				// adding one.
				if(!m_vulns.containsKey(f.getData().getVuln_type()))
				{
					m_vulns.put(f.getData().getVuln_type(), 0);
				}
				int temp = m_vulns.get(f.getData().getVuln_type());
				temp++;
				m_vulns.put(f.getData().getVuln_type(), temp);
			}
		}
		return m_vulns;
	}
	
	
	public int getFindingWithTrace()
	{
		return m_assesment.getDetailsNode().getNumFindingsWithTrace();
	}
	
	public int getFindingWithOutTrace()
	{
		// Findings without a trace are the total minus those with one.
		return (m_assesment.getDetailsNode().getNumFindings() - m_assesment.getDetailsNode().getNumFindingsWithTrace());
	}
}
