package com.ibm.appscan.assessment.model;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Converts a call flow trace into a data flow trace.
 **/
public class DataFlowBuilder {

	private static final Character DOWN = ','; //$NON-NLS-1$

	private LinkedList<Taint> m_dataFlow = new LinkedList<Taint>(); 
	private LinkedList<Taint> m_callFlow;
	
	private String[] m_directions;

	private int m_current = 1;
	
	private Queue<Character> m_directionQueue = new ArrayDeque<Character>();

	/**
	 * Constructor.
	 * @param trace The call flow trace on which the data flow will be based.
	 */
	public DataFlowBuilder(Trace trace){
		m_callFlow = trace.getTaintList();

		// With one taint or fewer the data flow stays empty. Index 0 of the call flow is never
		// copied, because m_current starts at 1.
		if(m_callFlow.size() <= 1)
		{
			return;
		}

		m_directions = trace.getOrder();

		process();

		for(int i = m_current + 1; i < m_callFlow.size(); i++)
		{
			m_dataFlow.add(m_callFlow.get(i));	
		}
	}

	/**
	 * Convert the call flow to a data flow trace.
	 */
	private void process(){
		Taint taint = m_callFlow.get(m_current);

		String direction = m_directions[m_current];

		for(int i = 0; i < direction.length(); i++)
		{
			m_directionQueue.offer(direction.charAt(i));
		}

		// Each ',' moves one taint deeper, and the deeper taint is added first. The queue is
		// shared across the recursive calls. For example, four taints with order[1]="," and
		// order[2]="" give t2, t1, t3. getOrder() needs an entry for every index reached here.
		while(DOWN.equals(m_directionQueue.poll()))
		{
			m_current++;
			process();
		}

		m_dataFlow.add(taint);
	}

	/**
	 * Gets the data flow trace built from the call flow trace.
	 * @return the data flow trace
	 */
	public LinkedList<Taint> getDataFlowTrace()
	{
		return m_dataFlow;
	}
}
