/*
 * Shows scans from the ScanManagerClient in a multi-select table, newest start time first, with
 * refresh, delete and clear actions that each run their client call in a background Job.
 * createPartControl builds the table, columns, viewer, cell focus support and actions. It then
 * starts a Job that fetches the client, sets the clear action's state, registers this view as a
 * listener and posts setInput to the UI thread. Double-click, Enter, keypad Enter or Space on an
 * issues cell of a Complete or Ready scan opens its issues through OpenHelper. Selection changes
 * drive the delete action, and scan completion and removal events drive the clear action.
 */
package com.ibm.appscan.eclipse.plugin.views;

import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.EclipsePluginUtil;
import com.ibm.appscan.eclipse.plugin.utils.OpenHelper;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.HTTPException;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class ScansView 
	extends ViewPart 
	implements IScanManagerEventListener
{
	
	public static final String ID = "com.ibm.appscan.eclipse.plugin.views.ScansView"; //$NON-NLS-1$

	/**
	 * Index of the ninth column created in createColumns. Both openSelection and the label
	 * provider test cell indices against it.
	 */
	public static final int SCAN_ISSUES_COL = 8;
	
	/**
	 * Index of the tenth and last column created in createColumns, the application issues column.
	 */
	public static final int APP_ISSUES_COL = 9;
	
	/**
	 * Row cap used after setInput and after additions in the content provider. When the table
	 * holds more items than this, the viewer's item count is set back to it.
	 */
	public static final int ITEM_COUNT = 20;

	private Table m_table;
	
	private TableViewer m_viewer;
	
	/**
	 * Last structured selection, saved by the selection listener and read by the delete job on a
	 * worker thread. It is null until the first selection event.
	 */
	private IStructuredSelection m_selection;
	
	private MenuManager m_menu;
	
	/**
	 * Delete is enabled only while the selection is non-empty. Clear is enabled while any scan is
	 * Complete, Failed or Ready.
	 */
	private IAction m_delete, m_clear;
	
	/**
	 * Set by the load job. It stays null until that job runs, which is why dispose checks it.
	 */
	private ScanManagerClient m_client;
	
	public ScansView() {
	}
	
	/**
	 * Columns cannot be moved, so their indices stay aligned with SCAN_ISSUES_COL, APP_ISSUES_COL
	 * and the label provider's switch.
	 */
	private void createColumn(String name, int width) {
		TableColumn column = new TableColumn(m_table, SWT.LEFT);
		column.setText(name);
		column.setWidth(width);
		column.setMoveable(false);
	}
	
	/**
	 * The call order defines column indices 0 to 9: name, application, status, start, end, the
	 * three severity counts, then the two issues columns.
	 */
	private void createColumns() {
		createColumn(Messages.getMessage("label.name"), 200); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.app.name"), 175); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.status"), 120); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.start"), 150); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.end"), 150); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.high"), 50); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.medium"), 50); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.low"), 50); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.scan.issues"), 120); //$NON-NLS-1$
		createColumn(Messages.getMessage("label.app.issues"), 120); //$NON-NLS-1$
	}
	
	private IAction createRefreshAction() {
		IAction action = new Action(Messages.getMessage("label.refresh")) { //$NON-NLS-1$
			@Override
			public ImageDescriptor getImageDescriptor() {
				return Activator.imageDescriptorFromPlugin("com.ibm.appscan.eclipse.plugin", "icons/refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			@Override
			public String getToolTipText() {
				return getText();
			}
			
			@Override
			public void run() {
				// update() runs in a Job so the client call stays off the UI thread.
				new Job(Messages.getMessage("job.refresh")) { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						try {
							Activator.getDefault().getScanManagerClient().update();
							return Status.OK_STATUS;
						} catch (IOException e) {
							Activator.getDefault().handle(e);
							
							// a 403 on refresh asks the user to log in again
							if (e instanceof HTTPException) {
								HTTPException he = (HTTPException)e;
								if (he.getStatus() == 403) {
									return new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", //$NON-NLS-1$
											Messages.getMessage("err.refresh.login"), //$NON-NLS-1$
											e);
								}
							}

							// Any other IOException, including an HTTPException with a status
							// other than 403, is reported through the activator's generic error
							// status.
							return Activator.getDefault().errorStatus(e);
						}
					}
				}.schedule();
			}
		};
		
		return action;
	}
	
	/**
	 * After confirmation, collects the names of the selected scans and passes them to the client's
	 * clear call.
	 */
	private IAction createDeleteAction() {
		IAction action = new Action(Messages.getMessage("label.delete")) { //$NON-NLS-1$
			@Override
			public ImageDescriptor getImageDescriptor() {
				return PlatformUI.getWorkbench().
						getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE);
			}
			
			@Override
			public ImageDescriptor getDisabledImageDescriptor() {
				return PlatformUI.getWorkbench().
						getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE_DISABLED);
			}
			
			@Override
			public String getToolTipText() {
				return getText();
			}
			
			@Override
			public void run() {
				if (!MessageDialog.openConfirm(m_table.getShell(), EclipsePluginUtil.DIALOG_TITLE,
						Messages.getMessage("confirm.delete"))) { //$NON-NLS-1$
					// Cancelling the confirm dialog schedules no job, so nothing is sent to the
					// client.
					return;
				}
				
				new Job(Messages.getMessage("job.delete")) { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						List<String> names = new ArrayList<String>();
						// Elements that are not ScanInstance are skipped. An empty selection
						// yields an empty names array, the same argument the clear action passes.
						for (Object obj : m_selection.toArray()) {
							if (obj instanceof ScanInstance) {
								names.add(((ScanInstance)obj).getName());
							}
						}
						
						try {
							Activator.getDefault().getScanManagerClient().clear(names.toArray(new String[names.size()]));
						} catch (IOException e) {
							Activator.getDefault().handle(e);
							return Activator.getDefault().errorStatus(e);
						}
						
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		};

		return action;
	}
	
	/**
	 * After confirmation, calls the client's clear with an empty name array.
	 */
	private IAction createClearAction() {
		IAction action = new Action(Messages.getMessage("label.clear")) { //$NON-NLS-1$
			@Override
			public ImageDescriptor getImageDescriptor() {
				return PlatformUI.getWorkbench().
						getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL);
			}
			
			@Override
			public ImageDescriptor getDisabledImageDescriptor() {
				return PlatformUI.getWorkbench().
						getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL_DISABLED);
			}
			
			@Override
			public String getToolTipText() {
				return getText();
			}
			
			@Override
			public void run() {
				if (!MessageDialog.openConfirm(m_table.getShell(), EclipsePluginUtil.DIALOG_TITLE,
						Messages.getMessage("confirm.clear"))) { //$NON-NLS-1$
					return;
				}
				
				// Reuses the delete job's label for this job.
				new Job(Messages.getMessage("job.delete")) { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						try {
							Activator.getDefault().getScanManagerClient().clear(new String[0]);
						} catch (IOException e) {
							Activator.getDefault().handle(e);
							return Activator.getDefault().errorStatus(e);
						}
						
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		};
		
		return action;
	}
	
	/**
	 * Refresh is bound as the global refresh handler and delete as the global delete handler.
	 * Clear appears only on the toolbar and in the context menu. Delete and clear start disabled
	 * until selection or scan state enables them.
	 */
	private void createActions() {
		IAction refresh = createRefreshAction();
		m_delete = createDeleteAction();
		m_delete.setEnabled(false);
		m_clear = createClearAction();
		m_clear.setEnabled(false);
		
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refresh);
		bars.getToolBarManager().add(refresh);
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), m_delete);
		bars.getToolBarManager().add(m_delete);
		bars.getToolBarManager().add(m_clear);
		bars.updateActionBars();
		
		m_menu = new MenuManager();
		m_menu.add(m_delete);
		m_menu.add(m_clear);
		// The context menu holds delete and clear. The manager is kept in m_menu so dispose can
		// release it.
		m_table.setMenu(m_menu.createContextMenu(m_table));
	}
	
	/**
	 * Returns true at the first scan whose status is Complete, Failed or Ready. It returns false
	 * for an empty list or when every scan is in another state, such as Running. m_client must
	 * already be set.
	 */
	private boolean hasCompletedScans() {
		boolean result = false;
		
		for (ScanInstance scan : m_client.getScans()) {
			ScanStatus status = scan.getStatus();
			if (status == ScanStatus.Complete
					|| status == ScanStatus.Failed
					|| status == ScanStatus.Ready) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * The order of steps matters: the columns must exist before the TableViewer wraps the table.
	 * createActions must run before the load job sets m_clear. The listeners read m_viewer and
	 * m_delete only when events fire, after these are assigned.
	 */
	@Override
	public void createPartControl(Composite parent) {
		/*
		 * Constructing a SWT table
		 */
		m_table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION);
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);
		m_table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// The cell under the double-click point, or null if the click hit no cell.
				Point pt = new Point(e.x, e.y);
				ViewerCell cell = m_viewer.getCell(pt);
				openSelection(cell);
			}
		});
		m_table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter, keypad Enter and Space open the focus cell tracked by the focus cell
				// manager installed below.
				if (e.keyCode == SWT.CR
						|| e.keyCode == SWT.KEYPAD_CR
						|| e.keyCode == SWT.SPACE) {
					ViewerCell cell = m_viewer.getColumnViewerEditor().getFocusCell();
					openSelection(cell);
				}
			}
		});
		createColumns();
		
		m_viewer = new TableViewer(m_table);
		m_viewer.setContentProvider(new ScansViewContentProvider(parent.getDisplay()));
		m_viewer.setLabelProvider(new ScansViewLabelProvider());

		/*
		 * Sort by descending start time
		 */
		m_viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// The comparison is reversed to sort newest first: with start times 1000 and 2000,
				// comparing t2 to t1 places the 2000 scan above the 1000 scan.
				long t1 = ((ScanInstance)e1).getStartTime(),
					 t2 = ((ScanInstance)e2).getStartTime();
				return Double.compare(t2, t1);
			}
		});
		m_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				ISelection selection = e.getSelection();
				// A non-structured or empty selection disables delete. m_selection keeps the last
				// structured selection it received.
				if (selection instanceof IStructuredSelection) {
					m_selection = (IStructuredSelection) selection;
					m_delete.setEnabled(!m_selection.isEmpty());
				} else {
					m_delete.setEnabled(false);
				}
			}
		});

		/*
		 * Cell editor functionality
		 */
		TableViewerFocusCellManager focusCellManager = 
				new TableViewerFocusCellManager(m_viewer, new FocusCellOwnerDrawHighlighter(m_viewer));
		// Editors activate only on traversal, double-click selection, an Enter key press or a
		// programmatic request. Every other event, such as a single click, returns false.
		ColumnViewerEditorActivationStrategy actSupport = 
				new ColumnViewerEditorActivationStrategy(m_viewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
					return true;
				} else {
					return false;
				}
			}
		};
		// Installs the focus cell manager whose focus cell the key listener reads. Tabbing moves
		// horizontally and vertically and cycles within a row.
		TableViewerEditor.create(m_viewer, focusCellManager, actSupport, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION);
		
		createActions();
		
		/*
		 * Getting scan instances
		 */
		new Job(Messages.getMessage("job.load")) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The client is fetched off the UI thread. Clear's state is computed before this
				// view starts listening, and from then on the completion and removal events keep
				// it current.
				try {
					m_client = Activator.getDefault().getScanManagerClient();
					m_clear.setEnabled(hasCompletedScans());
					m_client.addScanManagerEventListener(ScansView.this);
					
					// The viewer must be touched on the UI thread. setInput calls the content
					// provider's inputChanged, which registers the provider as a second listener
					// on the same client.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							m_viewer.setInput(m_client);
							// For example, if 25 scans are loaded, the item count is set to 20.
							if (m_table.getItemCount() > ITEM_COUNT) {
								m_viewer.setItemCount(ITEM_COUNT);
							}
						}});
					
					return Status.OK_STATUS;
				} catch (IOException e) {
					Activator.getDefault().handle(e);
					return Activator.getDefault().errorStatus(e);
				}
			}
		}.schedule();
	}
	
	/**
	 * Opens issues only for a Complete or Ready scan. The scan-issues column opens that scan's
	 * issues. The app-issues column opens the application's issues only when both the app name and
	 * the app id are non-null. Any other column does nothing.
	 */
	public void openSelection(ViewerCell cell) {
		// no cell under the pointer or no focus cell
		if (cell == null)
			return;
		int columnIndex = cell.getColumnIndex();
		ScanInstance scan = (ScanInstance)cell.getElement();
		if (scan==null || (scan.getStatus()!=ScanStatus.Complete && scan.getStatus()!=ScanStatus.Ready))
			return;
		
		if (columnIndex == SCAN_ISSUES_COL) {
			OpenHelper.openScanIssues(scan);
		} else if (columnIndex == APP_ISSUES_COL) {
			String applicationId = scan.getAppId();
			String applicationName = scan.getAppName();
			if (applicationName!=null && applicationId!=null) 
				OpenHelper.openAppIssues(applicationName, applicationId);
		}
	}
	
	/**
	 * Gives keyboard focus to the table so the Enter and Space handling works as soon as the view
	 * is activated.
	 */
	public void setFocus() {
		m_table.setFocus();
	}

	/**
	 * Rows are added by the content provider, and an added scan needs no change to the clear state
	 * here.
	 */
	public void scanAdded(ScanManagerEvent event) {
	}

	public void scanUpdated(ScanManagerEvent event) {
	}
	
	/**
	 * Any completed scan makes clear useful, so no recount is needed.
	 */
	public void scanCompleted(ScanManagerEvent event) {
		m_clear.setEnabled(true);
	}

	/**
	 * A removal may take away the last finished scan, so the clear state is recomputed.
	 */
	public void scanRemoved(ScanManagerEvent event) {
		m_clear.setEnabled(hasCompletedScans());
	}
	
	/**
	 * Removes this view as a listener only if the load job set m_client.
	 */
	@Override
	public void dispose() {
		m_menu.dispose();
		if (m_client!=null)
			m_client.removeScanManagerEventListener(this);
		super.dispose();
	}
}
