package com.ibm.appscan.intellij.plugin.scans;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.utils.IconsUtil;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;
import com.intellij.openapi.application.ApplicationManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/** 
 * Base Scan manager's table model
 */
public class ScansViewTableBaseModel extends AbstractTableModel implements IScanManagerEventListener, IconsUtil{
	
	/**
	 * Upper bound on rows shown; the oldest scans beyond this are dropped.
	 */
	public static final int ITEM_COUNT = 20; //number of scans to display in the table (default = 20)
	private int m_itemCount;
													
	/** The ScanInstance list to display in the Table */	
	protected List<ScanInstance> scansInstanceList;
	
	/** All the scans available in the ScanManager */	
	protected List<ScanInstance> allScans;
	
	/** The root scan manager client */
	protected static ScanManagerClient m_client;
	
	/** ScansViewer instance */
	protected ScansViewer m_scanViewer;
	
	/**
	 * Constructor
	 * @param client
	 * @param scansviewer
	 */
	public ScansViewTableBaseModel(ScanManagerClient client, ScansViewer scansviewer) {
		super();
		m_scanViewer = scansviewer;
		m_client = client;		
		// With a null client the lists stay null, getRowCount returns 0 and no listener is
		// registered.
		if (m_client != null){
			
			scansInstanceList = new ArrayList<ScanInstance>();
			allScans = client.getScans();
			
			//sort allScans list in descending order according to Start time
			SortList(allScans);
			
			// Row count is the smaller of the scan count and ITEM_COUNT, e.g. 35 scans give 20
			// rows and 7 scans give 7.
			if (allScans.size() < ITEM_COUNT )
				m_itemCount = allScans.size();
			else
				m_itemCount = ITEM_COUNT;
			
			//fill in the table with the first 20 rows sorted according to Start time
			for (int i = 0; i < m_itemCount; i++){
				//add the scan at the end of the list (will be kept in order)
				scansInstanceList.add(allScans.get(i));
			}
			
			// Listen for scan manager events.
			m_client.addScanManagerEventListener(this);
		}
	}

	/**
	 * Orders newest start time first by comparing t2 before t1.
	 */
	public void SortList(List<ScanInstance> scanList){
		//sort collection in descending order according to Start time
		Collections.sort(scanList, new Comparator<ScanInstance>(){
			public int compare(ScanInstance scan1, ScanInstance scan2) 
			{
				long t1 = scan1.getStartTime();
				long t2 = scan2.getStartTime();					  
				return Double.compare(t2,t1); 					    
			}
		});
	}
	
	/**
	 * The base model has no columns; subclasses supply columns and cell values.
	 */
	public int getColumnCount() {
		return 0;
	}

	public int getRowCount() {
		if(scansInstanceList != null)
			return scansInstanceList.size();
		else
			return 0;
	}
	
	public Object getObjectAt(int rowIndex) {
		// A negative index, such as -1 for no selection, yields null; an index past the end
		// throws.
		if (rowIndex > -1 ){
			//return the selected scan instance	
			ScanInstance scan =scansInstanceList.get(rowIndex);
			return scan;
		}
		else
			return null;		
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		return null;
	}
	
	/**
	 * Ready and Complete share one label; any other status gets the failed label.
	 */
	public static String getScanStatusLabel(ScanStatus scanStatus) {
		switch (scanStatus) {
		case Running:
			return Messages.getMessage("label.status.running");
		case Ready:
		case Complete:
			return Messages.getMessage("label.status.complete");
		case Failed:
		default:
			return Messages.getMessage("label.status.failed");
		}
	}
	
	public String getScanDateTimeLabel(long timeInMilis) {
        return DateFormat.getDateTimeInstance().format(new Date(timeInMilis));
    }
	
	public String getCountLabel(long count) {
		// A negative count gives null, shown as an empty cell; zero gives "0".
		return (count>-1) ? count + "" : null;
	}
	
	public Icon getColumnIcon(Object element, int columnIndex) {
		return null;
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		return null;
	}
	
	/**
	 * Intentionally empty, so writes to cells are ignored.
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
	
	} 
	
	/**
	 * Notifies that scans have been added.
	 * @param scanManagerEvent The ScanManagerEvent that caused the event.
	 */
	@Override
	public void scanAdded(final ScanManagerEvent scanManagerEvent) {
		// The affected scans are read now on the event thread and used later on the UI thread.
		final Collection<ScanInstance> scans = scanManagerEvent.getAffectedScans();
		//update table (all GUI-changing actions must be performed on EDT)
		ApplicationManager.getApplication().invokeLater(new Runnable() {					
			@Override
			public void run() {
				
				// add the affected scans at the end of scansInstanceList
				for ( ScanInstance scanAdded: scans ){
					scansInstanceList.add(scanAdded);
				}
				// sort scansInstanceList in descending order according to Start time
				SortList(scansInstanceList);	
				
				// if size exceeds a number, remove the last scans
				if(scansInstanceList.size() > ITEM_COUNT ){
					// Removes index ITEM_COUNT until the size fits, e.g. 22 rows lose two entries
					// to leave 20.
					while (scansInstanceList.size() > ITEM_COUNT){
						scansInstanceList.remove(ITEM_COUNT);						
					}
				}
				fireTableDataChanged();	
			}
		});
	}
	
	/**
	 * Notifies that scans have been removed.
	 * @param scanManagerEvent The ScanManagerEvent that caused the event.
	 */
	@Override
	public void scanRemoved(final ScanManagerEvent scanManagerEvent) {
				
		//update table (all GUI-changing actions must be performed on EDT)
		ApplicationManager.getApplication().invokeLater(new Runnable() {
			@Override
			public void run() {
				boolean removed = false;
				for ( ScanInstance instance: scanManagerEvent.getAffectedScans() )
					removed |= scansInstanceList.remove(instance); //remove scan from scansInstanceList
				// The table is refreshed only when at least one displayed scan was actually
				// removed.
				if (removed){
					fireTableDataChanged();
					// Button state is recomputed from all of the client's scans, not only the
					// displayed rows.
					m_scanViewer.clearAllToolWindowButton.setEnabled(hasCompletedScans());
				}
			}
		});
		
	}

	/**
	 * Checks if the ScanManager scan list contains any completed (or failed) scans.
	 * @return boolean Completed scans exist.
	 */
	public boolean hasCompletedScans() {		
		// Looks at every scan held by the client; a Ready or Failed scan counts as completed.
		if(m_client != null){						
		   	List<ScanInstance> scanlist = m_client.getScans();
		   	for (ScanInstance instance: scanlist) {
		   		ScanStatus status = instance.getStatus(); 
		   		if (status == ScanStatus.Ready || status == ScanStatus.Failed){
		   			return true;
				}
		   	}
	   	}
	   	return false;		
	}
	
	/**
	 * Notifies that scans have been updated.
	 * @param scanManagerEvent The ScanManagerEvent that caused the event.
	 */
	@Override
	public void scanUpdated(final ScanManagerEvent scanManagerEvent) {
		
		//update table (all GUI-changing actions must be performed on EDT)
		ApplicationManager.getApplication().invokeLater(new Runnable() {
			@Override
			public void run() {
				fireTableDataChanged();			
			}
		});
		
	}
	
	/**
	 * Notifies that scans have completed.
	 * @param scanManagerEvent The ScanManagerEvent that caused the event.
	 */
	@Override
	public void scanCompleted(final ScanManagerEvent scanManagerEvent) {
		
		// The button is enabled without checking the scan list, since a scan has just completed.
		ApplicationManager.getApplication().invokeLater(new Runnable() {
			@Override
			public void run() {
				//enable "Clear All" button
				m_scanViewer.clearAllToolWindowButton.setEnabled(true);
			}
		});
		
		// Also refreshes the table so the new status and counts are shown.
		scanUpdated(scanManagerEvent);
	}
		
	/**
	 * Removes the listener added in the constructor; call this when the model is discarded.
	 */
	public void disposeComponent() {
        if (m_client != null)
            m_client.removeScanManagerEventListener(this);
    }
}
