/*
 * Feeds the scans table from a ScanManagerClient and keeps it in step with client events, posting
 * each row change to the display thread with asyncExec. inputChanged moves this listener from the
 * old client to the new one and records the viewer that later events update. getElements returns a
 * snapshot array of the client's scans.
 */
package com.ibm.appscan.eclipse.plugin.views;

import com.ibm.appscan.scans.client.ScanManagerClient;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class ScansViewContentProvider 
	implements IStructuredContentProvider, IScanManagerEventListener {
	
	private Display m_display;
	private TableViewer m_viewer;
	
	/*
	 * Viewer updates are posted to the display asynchronously.
	 */
	ScansViewContentProvider(Display display) {
		m_display = display;
	}

	public void scanAdded(ScanManagerEvent event) {
		// The affected scans are copied into an array now, because the runnable runs later on the
		// display thread.
		final Object[] scans = event.getAffectedScans().toArray();
		m_display.asyncExec(new Runnable() {
			@Override
			public void run() {
				m_viewer.add(scans);
				// An addition can push the table past ScansView.ITEM_COUNT, so the item count is
				// set back to it, as ScansView does after loading.
				if (m_viewer.getTable().getItemCount() > ScansView.ITEM_COUNT) {
					m_viewer.setItemCount(ScansView.ITEM_COUNT);
				}
			}});
	}

	public void scanUpdated(ScanManagerEvent event) {
		final Object[] scans = event.getAffectedScans().toArray();
		m_display.asyncExec(new Runnable() {
			@Override
			public void run() {
				m_viewer.update(scans, null);
			}});
	}
	
	/**
	 * A completed scan is shown by refreshing its existing row.
	 */
	public void scanCompleted(ScanManagerEvent event) {
		scanUpdated(event);
	}
	
	public void scanRemoved(ScanManagerEvent event) {
		final Object[] scans = event.getAffectedScans().toArray();
		m_display.asyncExec(new Runnable() {
			@Override
			public void run() {
				m_viewer.remove(scans);
			}});
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		m_viewer = (TableViewer)viewer;
		
		if (oldInput instanceof ScanManagerClient) {
			((ScanManagerClient)oldInput).removeScanManagerEventListener(this);
		}
		
		if (newInput instanceof ScanManagerClient) {
			((ScanManagerClient)newInput).addScanManagerEventListener(this);
		}
	}

	public Object[] getElements(Object inputElement) {
		return ((ScanManagerClient)inputElement).getScans().toArray();
	}

	public void dispose() {
		m_viewer = null;
	}

}
