package com.ibm.appscan.common.model;

import java.io.File;

/**
 * Visitor for viewing and/or modifying elements of a complete scan.
 * This class provides {@link #getWorkingDirectoryPath()} for getting the
 * file path(s) to the object being visited.
 * 
 * <p><br>
 * NOTE: {@link IScan#acceptVisitor(ScanModelVisitor)} and 
 * {@link IScanTarget#acceptVisitor(ScanModelVisitor)} both should
 * be called for this visitor to function properly.   
 * 
 */
public abstract class ScanModelVisitor
{
	
	private boolean m_visitExcluded;
	private File m_directory = null;
	/**
	 * Starts at "/" so that getWorkingDirectoryPath can strip one leading separator. internalVisit
	 * pushes a segment and internalPostVisit pops it, so the two calls must be paired per target.
	 */
	private File m_relPath = new File("/"); //$NON-NLS-1$
	
	public ScanModelVisitor()
	{
		this(false);
	}
	
	
	/**
	 * Create a visitor
	 * @param visitExcluded indicates if this visitor will or wont visit excluded files
	 */
	public ScanModelVisitor(boolean visitExcluded)
	{
		m_visitExcluded = visitExcluded;
	}
	
	public final boolean shouldVisitExcluded()
	{
		return m_visitExcluded;
	}

	/**
	 * Only the first non-null directory is kept. Later calls leave it unchanged.
	 */
	public final void init(File directory)
	{
		if (m_directory == null)
		{
			m_directory = directory;
		}
	}
	
	protected final File getWorkingDirectory()
	{
		if (m_directory != null){
			return new File(m_directory, m_relPath.getPath());
		}
		return null;
	}


	protected final String getWorkingDirectoryPath()
	{
		// File may render separators as '\', which the replace turns into '/'. For example,
		// relPath "/web/lib" gives "web/lib", and the root "/" gives "".
		String path = m_relPath.getPath();
		//relPath will start with '/', we should remove that
		return path.substring(1).replace('\\', '/');
	}
	
	/**
	 * Called when the scan is visited.
	 * @param scan the scan being visited
	 */
	public void visit(IScan scan)
	{
		return;
	}
	
	/**
	 * Called after visit() has been called on each of the contained items.
	 * @param scan the scan being visited
	 */
	public void postVisit(IScan scan)
	{
		return;
	}

	protected void visit(IScanTarget target)
	{
		return;
	}
	
	public final void internalVisit(IScanTarget target)
	{
		m_relPath = new File(m_relPath, target.getWorkingDirectoryName());
		visit(target);
	}

	/**
	 * Called after visit() has been called on each of the contained items.
	 * @param target the target being visited
	 */
	protected void postVisit(IScanTarget target)
	{
		return;
	}
	
	public final void internalPostVisit(IScanTarget target)
	{
		postVisit(target);
		// Each call pops one segment. An unpaired call at the root leaves m_relPath null.
		m_relPath = m_relPath.getParentFile();
	}

}
