/*
 * Ten-column table model over the base model's scan list. Its columns are name, application,
 * status, start and end time, high, medium and low counts, and two icon columns for opening scan
 * issues and application issues. The *_COL constants index both m_colNames and the switch in
 * getValueAt, so they must stay in step with the label order. The base class fills, sorts and
 * trims scansInstanceList, and it also formats status, dates and counts.
 */
package com.ibm.appscan.intellij.plugin.scans;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Scan manager's table model
 */
public class ScansViewTableModel extends ScansViewTableBaseModel{
	
	// Columns labels	
	private static final String COL_LABEL_NAME = Messages.getMessage("label.scan.name");
	/**
	 * Labels are looked up from message keys once, when the class loads.
	 */
	private static final String COL_LABEL_APP_NAME = Messages.getMessage("label.app.name");
	private static final String COL_LABEL_STATUS = Messages.getMessage("label.status");
	private static final String COL_LABEL_START = Messages.getMessage("label.start");
	private static final String COL_LABEL_END = Messages.getMessage("label.end");
	private static final String COL_LABEL_HIGH = Messages.getMessage("label.high");
	private static final String COL_LABEL_MEDIUM = Messages.getMessage("label.medium");
	private static final String COL_LABEL_LOW = Messages.getMessage("label.low");
	private static final String COL_LABEL_SCAN_ISSUES = Messages.getMessage("label.scan.issues");
	private static final String COL_LABEL_APP_ISSUES = Messages.getMessage("label.app.issues");
												
	// Columns index 
	public static final int NAME_COL = 0;
	/**
	 * Each index must equal its label's position in m_colNames. getColumnName reads the array
	 * directly, so an index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int APP_NAME_COL = 1;
	public static final int STATUS_COL = 2;
	public static final int STARTED_COL = 3;
	public static final int ENDED_COL = 4;
	public static final int HIGH_COL = 5;
	public static final int MEDIUM_COL = 6;
	public static final int LOW_COL = 7;
	public static final int SCAN_ISSUES_COL = 8;
	public static final int APP_ISSUES_COL = 9;	

	// Column names
	private String[] m_colNames = {
			COL_LABEL_NAME,
			COL_LABEL_APP_NAME,
			COL_LABEL_STATUS,
			COL_LABEL_START,
			COL_LABEL_END,  //scans that are not running only
			COL_LABEL_HIGH,
			COL_LABEL_MEDIUM,
			COL_LABEL_LOW,
			COL_LABEL_SCAN_ISSUES,
			COL_LABEL_APP_ISSUES
	};

	/**
	 * Constructor
	 * @param client
	 * @param scansviewer
	 */
	public ScansViewTableModel(ScanManagerClient client, ScansViewer scansviewer) {
		// The base constructor loads, sorts and caps the rows and registers this model for scan
		// manager events.
		super(client, scansviewer);		
	}
	
	public String getColumnName(int columnIndex) {
		return m_colNames[columnIndex];
	}
	
	public int getColumnCount() {
		return m_colNames.length;
	}
	
	/**
	 * rowIndex is not checked, so it must be below the size of scansInstanceList.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		//get row's scan instance
		ScanInstance scan = scansInstanceList.get(rowIndex);
		Object returnValue = null;
		switch (columnIndex) 
		{
			case NAME_COL:
				returnValue = scan.getName();
				break;
			case APP_NAME_COL:
				returnValue = scan.getAppName(); 
				break;
			case STATUS_COL:
				// display scan status
				ScanStatus status = scan.getStatus();
				returnValue = getScanStatusLabel(status);
				break;
			case STARTED_COL:
				// display scan's started time
				returnValue = getScanDateTimeLabel(scan.getStartTime());
				break;
			case ENDED_COL:
				// display scan's ended time
				ScanStatus scanStatus = scan.getStatus();
				// A running scan leaves the End cell null instead of formatting its end time.
				if(scanStatus == ScanStatus.Running){
					returnValue = null;
				}
				else
					returnValue = getScanDateTimeLabel(scan.getEndTime());   				
				break;
			case HIGH_COL:
				// display high vulnerabilities count
				returnValue = getCountLabel(scan.getHighCount());
				break;
			case MEDIUM_COL:
				// display medium vulnerabilities count
				returnValue = getCountLabel(scan.getMediumCount());
				break;
			case LOW_COL:
				// display low vulnerabilities count
				returnValue = getCountLabel(scan.getLowCount());
				break;
			case SCAN_ISSUES_COL:
				// display open scan icon
				returnValue = getColumnIcon(scan, columnIndex);
				break;
			case APP_ISSUES_COL:
			// display open application icon
				returnValue = getColumnIcon(scan, columnIndex);
				break;			 
		}
		// A column index outside the cases yields null.
		return returnValue;
	}
	
	 public Icon getColumnIcon(Object element, int columnIndex) {
		 ScanInstance instance = (ScanInstance)element;
		 // Only Complete or Ready scans get icons. Running or Failed scans get null in both icon
		 // columns.
		 if (instance.getStatus() == ScanStatus.Complete || instance.getStatus() == ScanStatus.Ready){
			 switch (columnIndex) 
			 {
				 case SCAN_ISSUES_COL:
					return OPEN_SCAN_ISSUES;
				 case APP_ISSUES_COL:
					 // A scan with no application id gets the gray icon in the application-issues
					 // column.
					 if (instance.getAppId() == null){
						 return OPEN_ISSUES_GRAY;
					 } else {
						 return OPEN_APP_ISSUES;
					 }
			 }
		 }		 
		 return null;		
	 }
	 
	//Returns the classes
	public Class<?> getColumnClass(int columnIndex) {
		// With no rows, every column reports Object. Otherwise the two icon columns report
		// ImageIcon, so JTable's default renderer draws them as icons.
		if (scansInstanceList.isEmpty()) {
			return Object.class;
		}else{
			switch (columnIndex) 
			{
				case SCAN_ISSUES_COL:
					return ImageIcon.class;
				case APP_ISSUES_COL:
					return ImageIcon.class;
				 default:
					 return Object.class;
			 }
		}
	}
}
