/*
 * Supplies text and icons for the ten scan columns, using the same column indices as ScansView's
 * createColumns order. Icons appear only in the two issues columns, and only for Complete or Ready
 * scans. A gray copy of the shared view icon marks scans that have no application name; it is
 * built once and disposed with the provider.
 */
package com.ibm.appscan.eclipse.plugin.views;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ScansViewLabelProvider 
	extends LabelProvider 
	implements ITableLabelProvider {
	
	/**
	 * Created lazily from the first shared icon passed in. This provider owns and disposes it,
	 * unlike the shared image it is copied from.
	 */
	private Image m_grayViewIcon = null;

	public ScansViewLabelProvider() {
	}
	
	/**
	 * Synchronized so that only one gray copy is ever created, even if two callers ask for it at
	 * once.
	 */
	private synchronized Image getGrayViewIcon(Image defViewIcon) {
		if (m_grayViewIcon == null)
			m_grayViewIcon = new Image(defViewIcon.getDevice(), defViewIcon, SWT.IMAGE_GRAY);
		return m_grayViewIcon;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		ScanInstance instance = (ScanInstance)element;
		// Scans in any other state get no icon, matching openSelection, which ignores clicks on
		// them.
		if (instance.getStatus() != ScanStatus.Complete && instance.getStatus()!=ScanStatus.Ready)
			return null;
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		Image defViewIcon = images.getImage(ISharedImages.IMG_DEF_VIEW);
		switch (columnIndex) {
		// An app-issues cell with a null or empty app name gets the gray icon. Otherwise it falls
		// through to the normal icon.
		case ScansView.APP_ISSUES_COL:
			if (instance.getAppName() == null || instance.getAppName().isEmpty())
				return getGrayViewIcon(defViewIcon);
			// fall-through
		case ScansView.SCAN_ISSUES_COL:
			return defViewIcon;
		default:
			return null;
		}
	}
	
	private String getStatusLabel(ScanStatus status) {
		String result = null;
		
		// Ready and Complete share one label. Every status other than Running, Ready and Complete
		// reads as failed.
		switch (status) {
		case Running:
			result = Messages.getMessage("label.status.running"); //$NON-NLS-1$
			break;
		case Ready:
		case Complete:
			result = Messages.getMessage("label.status.complete"); //$NON-NLS-1$
			break;
		default:
			result = Messages.getMessage("label.status.failed"); //$NON-NLS-1$
			break;
		}
		
		return result;
	}
	
	private String getDateTimeLabel(long datetime) {
		String result = null;
		result = DateFormat.getDateTimeInstance().format(new Date(datetime));
		return result;
	}
	
	private String getCountLabel(long count) {
		String label = null;
		
		// Negative counts, such as -1, return null, so the cell shows no number.
		if (count > -1) {
			label = String.valueOf(count);
		}
		
		return label;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		ScanInstance instance = (ScanInstance)element;
		
		switch (columnIndex) {
		case 0:
			result = instance.getName();
			break;
		case 1:
			result = (instance.getAppName() == null) ? "" : instance.getAppName(); //$NON-NLS-1$
			break;
		case 2:
			result = getStatusLabel(instance.getStatus());
			break;
		case 3:
			result = getDateTimeLabel(instance.getStartTime());
			break;
		case 4:
			// The end time is shown only after a scan stops Running. A running scan's end cell
			// gets null text.
			if (instance.getStatus() != ScanStatus.Running) {
				result = getDateTimeLabel(instance.getEndTime());
			}
			break;
		case 5:
			result = getCountLabel(instance.getHighCount());
			break;
		case 6:
			result = getCountLabel(instance.getMediumCount());
			break;
		case 7:
			result = getCountLabel(instance.getLowCount());
			break;
		}
		
		return result;
	}
	
	@Override
	public void dispose() {
		if (m_grayViewIcon != null)
			m_grayViewIcon.dispose();
		super.dispose();
	}
}
