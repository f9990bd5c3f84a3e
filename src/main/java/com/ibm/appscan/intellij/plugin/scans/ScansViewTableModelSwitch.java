/*
 * Eight-column table model over the same base scan list. It has name, status, start and end time,
 * high, medium and low counts, and one report icon column in place of the application-name and two
 * issues columns. As in the ten-column model, the *_COL constants index both m_colNames and the
 * switch in getValueAt, so they must match the label order. Two differences: the end time is
 * always formatted, and the icon is tied only to Complete status.
 */
package com.ibm.appscan.intellij.plugin.scans;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Scan manager's table model with a report column
 */
public class ScansViewTableModelSwitch extends ScansViewTableBaseModel{
	
	// Columns labels	
	private static final String COL_LABEL_NAME = Messages.getMessage("label.name");
	private static final String COL_LABEL_STATUS = Messages.getMessage("label.status");
	private static final String COL_LABEL_START = Messages.getMessage("label.start");
	private static final String COL_LABEL_END = Messages.getMessage("label.end");
	private static final String COL_LABEL_HIGH = Messages.getMessage("label.high");
	private static final String COL_LABEL_MEDIUM = Messages.getMessage("label.medium");
	private static final String COL_LABEL_LOW = Messages.getMessage("label.low");
	private static final String COL_LABEL_REPORT = Messages.getMessage("label.report");
										
	// Columns index 
	public static final int NAME_COL = 0;
	/**
	 * Each index must equal its label's position in m_colNames. Values outside 0 to 7 make
	 * getColumnName throw.
	 */
	public static final int STATUS_COL = 1;
	public static final int STARTED_COL = 2;
	public static final int ENDED_COL = 3;
	public static final int HIGH_COL = 4;
	public static final int MEDIUM_COL = 5;
	public static final int LOW_COL = 6;
	public static final int REPORT_COL = 7;	
	
	// Column names
	private String[] m_colNames = {
			COL_LABEL_NAME,
			COL_LABEL_STATUS,
			COL_LABEL_START,
			COL_LABEL_END,
			COL_LABEL_HIGH,
			COL_LABEL_MEDIUM,
			COL_LABEL_LOW,
			COL_LABEL_REPORT
	};

	/**
	 * Constructor
	 * @param client
	 * @param scansviewer
	 */
	public ScansViewTableModelSwitch(ScanManagerClient client, ScansViewer scansviewer) {
		super(client, scansviewer);
	}
		
	public String getColumnName(int columnIndex) {
		return m_colNames[columnIndex];
	}
	
	public int getColumnCount() {
		return m_colNames.length;
	}
	
	/**
	 * rowIndex is not checked against the size of scansInstanceList.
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
			case REPORT_COL:
				// display report icon
				returnValue = getColumnIcon(scan, columnIndex);
				break;			
		}
		// A column index outside the cases yields null.
		return returnValue;
	}
	
	 public Icon getColumnIcon(Object element, int columnIndex) {
		 ScanInstance instance = (ScanInstance)element;
		 // Only Complete gets the report icon. A Ready scan, which getScanStatusLabel also labels
		 // as complete, gets null here.
		 if (instance.getStatus() == ScanStatus.Complete){
			 switch (columnIndex) 
			 {
				 case REPORT_COL:
					 return OPEN_APP_ISSUES;
			 }
		 }		 
		 return null;		
	 }
	
	//Returns the classes
	public Class<?> getColumnClass(int columnIndex) {
		// With no rows, every column reports Object. Otherwise the report column reports ImageIcon
		// so it is drawn as an icon.
		if (scansInstanceList.isEmpty()) {
			return Object.class;
		}else{
			switch (columnIndex) 
			{
				case REPORT_COL:
					return ImageIcon.class;				
				 default:
					 return Object.class;
			 }
		}
	}
}
