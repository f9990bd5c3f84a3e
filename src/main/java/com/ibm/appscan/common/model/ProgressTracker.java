/*
 * Reports a job's progress as a percentage. The tracker's own units count as one share and each
 * child tracker as one more share, and the shares are averaged. Every method is synchronized on
 * the tracker, so reading a child's percentage happens while the parent's lock is held.
 */
package com.ibm.appscan.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the completed units of a job. Child trackers weigh as much as the tracker's own units
 * together: with 10 own units of which 5 are done and one child at 100%, the tracker is at 75%.
 * A tracker with no units of its own follows its children alone.
 */
public class ProgressTracker
{
	private final int m_units;
	private int m_completed = 0;
	private boolean m_complete = false;
	private List<ProgressTracker> m_children = new ArrayList<ProgressTracker>();

	/**
	 * @param units the number of units of the job.
	 */
	public ProgressTracker(int units)
	{
		m_units = units;
	}

	/**
	 * Marks the whole job as done.
	 */
	public synchronized void setComplete()
	{
		// The unit count is set as well, but getPercentComplete returns 100 before it looks at
		// children.
		m_complete = true;
		m_completed = m_units;
	}

	/**
	 * Marks one more unit as done.
	 */
	public synchronized void unitCompleted()
	{
		// The count stops at m_units, so extra calls cannot push the own share past 100%.
		if (m_completed < m_units)
			m_completed++;
	}

	/**
	 * Adds a tracker for a part of this job.
	 * 
	 * @param child the tracker of the part.
	 */
	public synchronized void addChildTracker(ProgressTracker child)
	{
		m_children.add(child);
	}

	/**
	 * @return the percentage of the job that is done, 0 to 100.
	 */
	public synchronized int getPercentComplete()
	{
		if (m_complete)
			return 100;

		int shares = 0;
		int sum = 0;

		if (m_units > 0)
		{
			shares++;
			// Integer division rounds down: 1 of 3 units gives 33.
			sum += m_completed * 100 / m_units;
		}

		for (ProgressTracker child : m_children)
		{
			shares++;
			sum += child.getPercentComplete();
		}

		// Shares of 33 and 100 sum to 133, and 133 / 2 gives 66. With no units and no children the
		// result is 0, so there is no division by zero.
		return shares == 0 ? 0 : sum / shares;
	}
}
