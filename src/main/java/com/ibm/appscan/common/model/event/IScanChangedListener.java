package com.ibm.appscan.common.model.event;

/**
 * Hears the changes of a scan.
 */
public interface IScanChangedListener
{
	/**
	 * @param event names the target that was added.
	 */
	void scanTargetAdded(ScanChangedEvent event);

	/**
	 * @param event names the target that was removed.
	 */
	void scanTargetRemoved(ScanChangedEvent event);

	/**
	 * @param event names the target that was modified.
	 */
	void scanTargetModified(ScanChangedEvent event);

	/**
	 * @param event names the scan whose state changed.
	 */
	void scanStateChanged(ScanChangedEvent event);
}
