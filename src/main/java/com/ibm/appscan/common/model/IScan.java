package com.ibm.appscan.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.model.event.IScanChangedListener;
import com.ibm.appscan.common.model.event.IScanErrorListener;

import java.io.IOException;
import java.util.Collection;

/**
 * The model of a scan. <b><br>This interface is not intended to be
 * extended or implemented by clients.</b>
 * 
 * @see IScanTarget
 * 
 */
public interface IScan extends ITransformable, IScanModelVisitable
{
	/**
	 * Directory name used for logs, given as a bare name with no separator.
	 */
	String LOG_DIR = "logs"; //$NON-NLS-1$

	/**
	 * Add an {@link IScanChangedListener scan changed listener} to this scan. Listeners are notified
	 * when changes take place in various parts of the model.
	 * 
	 * @param listener The listener.
	 */
	void addScanChangedListener(IScanChangedListener listener);

	/**
	 * Remove an {@link IScanChangedListener scan changed listener} to this scan.
	 * 
	 * @param listener The listener.
	 */
	void removeScanChangedListener(IScanChangedListener listener);

	/**
	 * Add an {@link IScanErrorListener scan error listener} to this scan. Listeners are notified
	 * when one or more errors occurs in any target.
	 * 
	 * @param listener The listener.
	 */
	void addScanErrorListener(IScanErrorListener listener);

	/**
	 * Remove an {@link IScanErrorListener scan error listener} to this scan.
	 * 
	 * @param listener The listener.
	 */
	void removeScanErrorListener(IScanErrorListener listener);

	/**
	 * Create a new scan target for this scan of the supplied strategy.
	 * 
	 * @param strategy The strategy.
	 * @return The new scan target.
	 */
	IScanTarget newScanTarget(ScanTargetStrategy strategy);

	/**
	 * Add an argument scan target.
	 * 
	 * @param target The argument scan target.
	 * @return True if the target can be added, false otherwise.
	 */
	boolean addScanTarget(IScanTarget target);

	/**
	 * Remove an argument scan target.
	 * 
	 * @param target The argument scan target.
	 * @return True if the target can be removed, false otherwise.
	 */
	boolean removeScanTarget(IScanTarget target);

	/**
	 * Return a collection of the argument scan targets of this scan.
	 * 
	 * @return A collection of the argument scan targets of this scan.
	 */
	Collection<IScanTarget> getScanTargets();

	/**
	 * Returns true if this scan is "empty," meaning it has zero argument scan
	 * targets.
	 * 
	 * @return True if this scan is empty.
	 */
	boolean isEmpty();

	/**
	 * Returns true if this scan is in an incomplete state, meaning that it
	 * can't be built. The reason for a scan being incomplete can vary and depends of the
	 * nature of this scan.
	 * 
	 * @see ITransformingTarget#nonTransformableReason()
	 * @return True if this scan is incomplete.
	 */
	boolean isIncomplete();

	/**
	 * Returns true if this scan is in a dirty state, meaning that it
	 * has changed in one or more of its targets. Therefore it needs
	 * to be saved.
	 * 
	 * @return True if this scan is dirty.
	 */
	boolean isDirty();

	/**
	 * Marks this scan as clean, meaning it no longer needs to be saved.
	 */
	void markAsClean();

	/**
	 * Sets the location where this scan will be saved.
	 * 
	 * @param location The location of this scan when saved.
	 */
	void setSaveLocation(SaveLocation location);

	/**
	 * Return the location of this scan when saved.
	 * 
	 * @return The location of this scan when saved.
	 */
	SaveLocation getSaveLocation();

	/**
	 * Save this scan instance. If scan wasn't marked as dirty, nothing is done.
	 * 
	 * @param progress The progress to report progress on.
	 * @throws IOException If an I/O error occurs.
	 */
	void save(IProgress progress) throws IOException;

	/**
	 * Save this scan to a new scan instance. The scan.xml file will be copied to the new
	 * scan directory and the following files/directories will be copied to <code>copyDir</code>:
	 * <ul>
	 * <li>appscan-config.xml
	 * <li>osa.session
	 * <li>files
	 * <li>.irs folders
	 * <li>IRF folders (General.irx)
	 * <li>osalist
	 * <li>irERRLOG
	 * <li>irERROUT
	 * <li>dex2jar.err
	 * <li>dex2jar.out
	 * <li>JADXLOG
	 * <li>BinXLOG
	 * <li>BinXOUT
	 * <li>E4XTransform.err
	 * <li>E4XTransform.out
	 * <li>appinfo.txt
	 * <li>Staging directory
	 * </ul>
	 * 
	 * If an error occurs, any partially written files will be deleted.
	 * 
	 * @param scan The scan to save to.
	 * @param progress The progress to report progress on.
	 * @throws IOException If an I/O error occurs.
	 */
	void saveTo(IScan scan, IProgress progress) throws IOException;

	/**
	 * Returns the ILogManager for this scan.
	 * 
	 * @return The ILogManager for this scan.
	 */
	ILogManager getLogManager();

    /**
     * Closes this scan.
     * 
     * @param progress The progress to report progress on.
     * @throws IOException If an I/O error occurs.
     */
    void close(IProgress progress) throws IOException;

    /**
	 * Returns information from custom target of the argument name.
	 * 
	 * @param name Name of target.
	 * @return Information from target, or null if not found.
	 */
	CustomTargetInfo getCustomTargetInfo(String name);

}
