/*
 * Builds a bottom-anchored IDE tool window that lists scan instances in a table, with a vertical
 * toolbar for refresh, delete-selected and clear-all. The constructor only queues setup on the
 * event queue. initToolWindow registers the window, then createToolWindowContent gets the scan
 * manager client, builds the table model and lays out the toolbar and scroll pane. A selection
 * listener keeps m_selected current, and the delete action reads it later. Double-click, Enter or
 * Space on an issues cell of a Ready or Complete scan opens its issues through a BrowserTask, and
 * each button's confirm dialog and client call run later on the event queue.
 */
package com.ibm.appscan.intellij.plugin.scans;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.IPluginConstants;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.tasks.BrowserTask;
import com.ibm.appscan.intellij.plugin.utils.IconsUtil;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowContentUiType;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * This class extends Java frame and is used to view scans.
 *
 */
public class ScansViewer extends JFrame implements ActionListener, IconsUtil, IPluginConstants {
	
	/**
	 * The same localized id registers the window in initToolWindow and removes it in
	 * unregisterToolWindow, so both must see the same value.
	 */
	public static final String TOOL_WINDOW_ID = Messages.getMessage("label.table.title");
	private ToolWindow m_toolWindow;
	private Project m_project;
	private ScanManagerClient m_client;
	private JBTable m_scansTable;
	private ScansViewTableModel m_scansTableModel;
	private JButton refreshToolWindowButton;
	private JButton deleteToolWindowButton;
	public JButton clearAllToolWindowButton;
	/**
	 * Row indexes selected at the last selection change. It stays null until the first selection
	 * event, and the delete action reads it after the user confirms.
	 */
	private int[] m_selected;

	/**
	 * The constructor.
	 * 
	 * @param project		The active project.
	 */
	public ScansViewer(final Project project) {
		m_project = project;
		createToolWindow();
	}
	
	/**
	 * Creates the tool window for the {@link ScansViewer}.
	 */
	public void createToolWindow() {
		// Setup is deferred, so the constructor returns before m_toolWindow and the table exist;
		// both stay null until this runnable has run.
		ApplicationManager.getApplication().invokeLater(new Runnable() {
			@Override
			public void run() {
				initToolWindow();
			}
		});
	}
	
	/**
	 * Initializes the {@link ToolWindow}.
	 */
	private void initToolWindow() {
		ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(m_project);
		m_toolWindow = toolWindowManager.registerToolWindow(TOOL_WINDOW_ID, false, ToolWindowAnchor.BOTTOM);		
		m_toolWindow.setAutoHide(false);
		m_toolWindow.setAvailable(true, null);
		m_toolWindow.getComponent().setAutoscrolls(true);
		// skip the content UI setup when running in unit test mode
		if (!ApplicationManager.getApplication().isUnitTestMode()) {
			m_toolWindow.setContentUiType(ToolWindowContentUiType.getInstance("combo"), null);
			m_toolWindow.getComponent().putClientProperty("HideIdLabel", "false");
		}
		m_toolWindow.setIcon(APPSCAN_LOGO_16);
		createToolWindowContent();
	}
	
	/**
	 * Creates the table that displays the scan instances;
	 */
	public void createToolWindowContent() {
		Component component = m_toolWindow.getComponent();
		try {
			// On IOException the error is only logged, and m_client keeps its current value (null
			// on a first run), which is then handed to the table model.
			m_client = Activator.getScanManagerClient(m_project);
		} catch (IOException ex) {
			CommonCore.getLogManager().log(new Message(ex));
		}
		refreshToolWindowButton = new JButton();
		refreshToolWindowButton.addActionListener(this);
		refreshToolWindowButton.setIcon(AllIcons.Actions.Refresh);
		refreshToolWindowButton.setToolTipText(Messages.getMessage("label.refresh"));
		deleteToolWindowButton = new JButton();
		deleteToolWindowButton.addActionListener(this);
		deleteToolWindowButton.setIcon(AllIcons.Actions.Exclude);
		deleteToolWindowButton.setToolTipText(Messages.getMessage("label.delete"));
		// Stays disabled until the selection listener sees at least one selected row.
		deleteToolWindowButton.setEnabled(false);
		m_scansTableModel = new ScansViewTableModel(m_client, this);
		m_scansTable = new JBTable();
		m_scansTable.setModel(m_scansTableModel);
		m_scansTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) { 
				m_selected = m_scansTable.getSelectedRows();
				deleteToolWindowButton.setEnabled(m_selected.length > 0);
			}
		});
		// Runs after setModel so the column model already holds the model's columns; before that
		// there would be none to size.
		setTableColumnSizes();
		setTableListener();
		final JBScrollPane scrollPane = new JBScrollPane(m_scansTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) ;
		scrollPane.setViewportView(m_scansTable);
		// listen to the size of the table changing
		m_scansTable.getParent().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// show horizontal scrollbar when table is wider than parent pane
				if (m_scansTable.getPreferredSize().width < m_scansTable.getParent().getWidth()) {
					m_scansTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);					
				} else {
					m_scansTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				}
			}
		});
		clearAllToolWindowButton = new JButton();
		clearAllToolWindowButton.addActionListener(this);
		clearAllToolWindowButton.setIcon(AllIcons.Actions.Delete);
		clearAllToolWindowButton.setToolTipText(Messages.getMessage("label.clear.all"));
		// Enabled from the model's state at creation time only; nothing in this class updates it
		// later.
		clearAllToolWindowButton.setEnabled(m_scansTableModel.hasCompletedScans());
		JToolBar toolBar = new JToolBar();
		toolBar.setOrientation(JToolBar.VERTICAL);
		toolBar.add(refreshToolWindowButton, Float.valueOf(0.0F));
		toolBar.add(deleteToolWindowButton, Float.valueOf(0.0F));
		toolBar.add(clearAllToolWindowButton, Float.valueOf(0.0F));
		toolBar.setFloatable(false);
		// The toolbar and table go into the parent of the tool window's component, and that
		// parent's layout is replaced with a BorderLayout: toolbar west, table center.
		Container contentPane =  component.getParent();
		BorderLayout layout = new BorderLayout();
		contentPane.setLayout(layout);
		contentPane.add(toolBar, BorderLayout.WEST);
		contentPane.add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Sets the size of the table columns. 
	 */
	private void setTableColumnSizes() {
		// Minimum widths by column index are 275, 125, 150, 150, then 75 for every later column.
		// With six columns the minimum total is 275+125+150+150+75+75 = 850 pixels.
		TableColumn column = null;
	    for (int i = 0; i < m_scansTable.getColumnModel().getColumnCount(); i++) {
	        column = m_scansTable.getColumnModel().getColumn(i);
	        if (i == 0) { // name column
	        	column.setMinWidth(275);
	        } else if (i == 1) { // status column
	        	column.setMinWidth(125);
	        } else if (i == 2 || i == 3) { // start/end time columns
	        	column.setMinWidth(150);
	        } else if (i >= 4) { // remaining columns
	        	column.setMinWidth(75);
	        }
	    }
	}
	
	/**
	 * Set the table listener to listen to keyboard and mouse events.
	 */
	private void setTableListener() {
	    //Pressing enter or space
	    m_scansTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER"); //$NON-NLS-1$
	    // Enter and Space go to separate action keys, but both actions call openSelection on the
	    // focused table.
	    m_scansTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SPACE"); //$NON-NLS-1$
	    m_scansTable.getActionMap().put("ENTER", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				openSelection((JTable) e.getSource());
			}
		});
	    m_scansTable.getActionMap().put("SPACE", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				openSelection((JTable) e.getSource());
			}
		});
	    m_scansTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Single clicks are ignored; only the second click of a double-click opens the
				// selection.
				if (event.getClickCount() == 2)
					openSelection((JTable) event.getSource());
			}
		});
	}
	
	/**
	 * Opens the issues of the selected scan or application.
	 * 
	 * @param table
	 */
	public void openSelection(JTable table) {
		// Both indexes come from the current selection; the selected column decides which issues
		// are opened.
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		ScanInstance instance = (ScanInstance) m_scansTableModel.getObjectAt(row);
		// Anything other than a Ready or Complete scan, or a null row object, ends here without
		// action.
		if (instance == null || (instance.getStatus() != ScanStatus.Ready && instance.getStatus() != ScanStatus.Complete)) {
			return;
		}
		// The scan issues column opens "<name>-Issues" in the scan's own directory. The
		// application column opens "<appName>-Issues" in that directory's parent. For example, a
		// scan directory /w/app/s1 with name s1 gives /w/app/s1/s1-Issues, and app name A gives
		// /w/app/A-Issues. Clicks on other columns, or a missing id, do nothing.
		if (col == ScansViewTableModel.SCAN_ISSUES_COL && instance.getScanId() != null) {
			openIssues(new File(instance.getDirectory(), instance.getName() + "-Issues"), instance.getScanId(), "Scan"); //$NON-NLS-1$
		} else if (col == ScansViewTableModel.APP_ISSUES_COL && instance.getAppId() != null) {
			openIssues(new File(instance.getDirectory().getParent(), instance.getAppName() + "-Issues"), instance.getAppId(), "Application"); //$NON-NLS-1$
		}
	}

	/**
	 * Opens a resulting file for an open issue.
	 * 
	 * @param resultFile
	 * @param id
	 * @param scope
	 */
	private void openIssues(final File resultFile, final String id, final String scope) {
		BrowserTask browserTask = new BrowserTask(m_project, resultFile, id, scope);
		// The ProgressManager runs the task with the progress handling that the task type sets.
		ProgressManager.getInstance().run(browserTask);
	}
	
	/**
	 * Method to unregister the tool window 
	 */
	public void unregisterToolWindow() {
		// The model is null if createToolWindowContent never ran.
		ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(m_project);
		toolWindowManager.unregisterToolWindow(TOOL_WINDOW_ID);
		if (m_scansTableModel != null)
			m_scansTableModel.disposeComponent();
	}
	
	/**
	 * @InheritDoc
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// All three buttons share this listener, so the source is matched by identity to pick the
		// action.
		if (e.getSource() == clearAllToolWindowButton) {
			// The dialog is queued on the event queue instead of being shown inside this event
			// handler.
			ApplicationManager.getApplication().invokeLater(new Runnable() {
				@Override
				public void run() {
					int selection = com.intellij.openapi.ui.Messages.showOkCancelDialog(m_project, Messages.getMessage("confirm.clear.message"), Messages.getMessage("confirm.delete.title"), com.intellij.openapi.ui.Messages.getQuestionIcon()); //$NON-NLS-1$ //$NON-NLS-2$
					if (selection == com.intellij.openapi.ui.Messages.OK) {
						try {
							// The client is fetched again from Activator rather than taken from
							// m_client, and it receives an empty name array.
							Activator.getScanManagerClient(m_project).clear(new String[0]);
						} catch (IOException ex) {
							CommonCore.getLogManager().log(new Message(ex));
						}
					}
				}
			});
		} else if (e.getSource() == deleteToolWindowButton) {
			ApplicationManager.getApplication().invokeLater(new Runnable() {
				@Override
				public void run() {
					int selection = com.intellij.openapi.ui.Messages.showOkCancelDialog(m_project, Messages.getMessage("confirm.delete.message"), Messages.getMessage("confirm.delete.title"), com.intellij.openapi.ui.Messages.getQuestionIcon()); //$NON-NLS-1$ //$NON-NLS-2$
					if (selection == com.intellij.openapi.ui.Messages.OK) {
						// m_selected is read when the dialog closes, so the names match the
						// selection at that moment, taken from the name column of each selected
						// row.
						String[] names = new String[m_selected.length];
						for (int i = 0; i < m_selected.length; i++) {
							names[i] = m_scansTableModel.getValueAt(m_selected[i], ScansViewTableModel.NAME_COL).toString();
						}
						try {
							Activator.getScanManagerClient(m_project).clear(names);
						} catch (IOException ex) {
							CommonCore.getLogManager().log(new Message(ex));
						}						
					}
				}
			});
		} else if (e.getSource() == refreshToolWindowButton) {
			ApplicationManager.getApplication().invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						Activator.getScanManagerClient(m_project).update();
						// The table is told to redraw only after update returns; if update throws,
						// the table keeps its old contents and the error is logged.
						m_scansTableModel.fireTableDataChanged();					
					} catch (IOException ex) {
						CommonCore.getLogManager().log(new Message(ex));
					}
				}
			});
		} 
	}
}
