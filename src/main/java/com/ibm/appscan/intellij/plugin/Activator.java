/*
 * Ties the AppScan scan client to each IntelliJ project as a project component. The constructor
 * and initComponent set JVM system properties the client libraries read; projectOpened then lazily
 * builds one ScanManagerClient per project, registering this object as both its event listener and
 * its exception handler. Client callbacks drive the UI: login and application-choice dialogs run
 * on the event thread while the calling thread waits, and scan events raise tool-window
 * activations, background result fetches and notifications. disposeComponent unregisters the
 * listener and stops the client.
 */
package com.ibm.appscan.intellij.plugin;

import com.ibm.appscan.cli.cloud.auth.handlers.LoginHandler;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.intellij.plugin.dialogs.AppAssociationDialog;
import com.ibm.appscan.intellij.plugin.dialogs.BaseDialog;
import com.ibm.appscan.intellij.plugin.dialogs.LoginDialog;
import com.ibm.appscan.intellij.plugin.dialogs.LoginErrorDialog;
import com.ibm.appscan.intellij.plugin.event.ScanManagerEventNotificationListener;
import com.ibm.appscan.intellij.plugin.scans.ScansViewer;
import com.ibm.appscan.intellij.plugin.utils.IconsUtil;
import com.ibm.appscan.intellij.plugin.utils.IntelliJPluginUtil;
import com.ibm.appscan.intellij.plugin.utils.NotificationUtil;
import com.ibm.appscan.intellij.plugin.utils.ShutdownHelper;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.WhatsNew;
import com.ibm.appscan.scans.client.Application;
import com.ibm.appscan.scans.client.IExceptionHandler;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * One instance exists per project, and the static accessors below reach it through
 * project.getComponent, so the lazily created client and login handler are stored per project.
 */
public class Activator implements ProjectComponent, IScanManagerEventListener, IExceptionHandler,
		IconsUtil {

	// the logger
	static final Logger LOG = Logger.getInstance(ApplicationComponent.class);

	public static final String COMPONENT_ID = "com.ibm.appscan.intellij.plugin";
	public static final String SCANS_DIR = ".scans";
	
	public Project m_project;
	private ScanManagerClient m_client = null;
	private LoginHandler m_loginHandler = null;
	/**
	 * Stays null until the first login attempt; false afterwards means the last login failed,
	 * which handleTokenExpired uses to pick the error variant of the dialog.
	 */
	private Boolean m_isLoggedIn;
	/**
	 * Shared by all projects; initComponent clears it once if the JavaFX panel class cannot be
	 * created.
	 */
	private static boolean s_canRunBrowser = true;//Assume the best.
	private ScansViewer m_scansViewer = null;
	
	public Activator(Project project) {
		// set runtime directory for ASA
		File installDir = PluginManager.getPlugin(PluginId.getId("com.ibm.appscan.intellij.plugin")).getPath();//install location of the plugin.
		// Both paths derive from the plugin install folder, so a plugin at P yields
		// appscan.install.dir=P and wlp.install.dir=P/lib/wlp.
		System.setProperty("appscan.install.dir", (installDir.getAbsolutePath()));
		File libDir = new File(installDir,"lib");
		System.setProperty("wlp.install.dir", new File(libDir, "wlp").getAbsolutePath());
		m_project = project;
	}

	@Override
	public void initComponent() {
		// we need to determine if the environment allows running of the embedded
		// browser
		try {
			// Creating a JFXPanel is a probe: any failure, such as the class being absent or the
			// toolkit failing to start, marks the embedded browser unusable instead of failing
			// component start-up.
			Class.forName("javafx.embed.swing.JFXPanel").newInstance();
		} catch (Exception e) {
			s_canRunBrowser = false;
			CommonCore.getLogManager().log(new Message(e));
		}
		
		// Set scanHomeDirectory to temp directory instead of user home
		System.setProperty("scanHomeDirectory", System.getProperty("java.io.tmpdir") );
		
		SystemUtil.setSystemProperties();
	}
	
	@Contract(pure = true)
	public static boolean canRunBrowser() {
		return s_canRunBrowser;
	}
	
	@Override
	public void disposeComponent() {
		if (m_client != null) {
			// The listener is removed before shutdown so no scan events reach this component while
			// the client stops.
			m_client.removeScanManagerEventListener(this);
			try {
				m_client.shutdown();
			} catch (InterruptedException e) {
				// Re-sets the interrupt flag swallowed by the catch so callers up the stack still
				// see it.
				Thread.currentThread().interrupt();
			}
		}
		ShutdownHelper.shutdown();
	}
	
	@Override
	@NotNull
	public String getComponentName() {
		return "com.ibm.appscan.intellij.plugin";
	}
	
	public static boolean useV2Workflow() {
		return true;
	}
	
	@Override
	public Application handleNoApplication(final Collection<Application> apps, final String errorMessage,
                                         final Object defaultName) {
		// A one-element array lets the anonymous Runnable hand its choice back; it stays null if
		// the user cancels, the dialog returns anything other than one name, or the list is empty.
		final Application[] app = new Application[1];
		// invokeAndWait runs the dialog on the event thread and blocks the calling client thread
		// until the user answers.
		ApplicationManager.getApplication().invokeAndWait(new Runnable() {
			public void run() {
	    		if(!apps.isEmpty()) {
					// The context is the project; its name is the application proposed first.
					BaseDialog appAsocDialog = new AppAssociationDialog(Messages.getMessage("app.association.selection.title"),
							Messages.getMessage("app.association.message"), errorMessage, apps,
							defaultName instanceof Project ? ((Project) defaultName).getName() : defaultName);
					if (appAsocDialog.showConfirmDialog() == JOptionPane.OK_OPTION) {
						List<char[]> appName = appAsocDialog.okPressed();
						if (appName != null && appName.size() == 1 && appName.get(0) != null) {
							// The chosen name is matched back against the offered applications, so
							// the result is one of apps or null.
							app[0] = IntelliJPluginUtil.getApplication(new String(appName.get(0)), apps);
						}
					}
				}else {
					JOptionPane.showMessageDialog(null, Messages.getMessage("app.association.error.message"),Messages.getMessage("app.association.error.title"),JOptionPane.ERROR_MESSAGE);
				}
			}
		}, ModalityState.NON_MODAL);
		return app[0];
	}
	
	/**
	 * Prompts for credentials on the event thread and returns true only when a login was submitted
	 * with both fields present; afterwards it restarts a stopped client on success or suspends
	 * polling on cancel or incomplete input.
	 */
	public boolean handleTokenExpired() {
		// prompt for login
		getLoginHandler(m_project);
		final boolean[] result = new boolean[1];
		ApplicationManager.getApplication().invokeAndWait(new Runnable() {
			@Override
			public void run() {
				final LoginDialog loginDialog;
				if (m_isLoggedIn != null && !m_isLoggedIn) {
					loginDialog = new LoginErrorDialog();
                    loginDialog.toggleButtons(true);
                } else {
                    loginDialog = new LoginDialog();
                }


                if (loginDialog.showConfirmDialog() == JOptionPane.OK_OPTION) {
					List<char[]> credentials = loginDialog.okPressed();
					if (credentials != null && credentials.size() == 2 && credentials.get(0) != null && credentials.get(1) != null) {
                        loginDialog.toggleButtons(false);
                        // The result of login is stored, not checked, so result[0] becomes true
                        // even when the login itself fails; the next call then shows
                        // LoginErrorDialog.
                        m_isLoggedIn = m_loginHandler.login(new String(credentials.get(0)),credentials.get(1), SystemUtil.isDevelopment(), loginDialog.getPersist(), loginDialog.getLoginType());
						result[0] = true;
                    }
				}else {
					result[0] = false;
				}
			}
		}, ModalityState.NON_MODAL);
		
		if ( result[0] ) {
			// The restart uses the same 30L update argument as initial client creation.
			if ( m_client.isStopped() ) m_client.autoUpdate(30L);	// need to restart client
		} else m_client.suspend();
		
		return result[0];
	}
	
	@Override
	public void handle(Exception e) {
		LOG.error(e);
	}
	@Override
	public void scanAdded(ScanManagerEvent scanManagerEvent) {
		// Scan Added event , need to move the scan viewer to the front (last selected)
		ApplicationManager.getApplication().invokeLater(new Runnable() {
			public void run() {
				ToolWindowManager manager = ToolWindowManager.getInstance(m_project);
				// The tool window is looked up by its localized title, so this must match the
				// title the scans viewer registers under.
				ToolWindow window = manager.getToolWindow(Messages.getMessage("label.table.title"));
				if(window != null) {
					if(!window.isActive()) {		
						// Auto-hide is disabled so the newly focused scans window stays open after
						// focus moves elsewhere.
						window.setAutoHide(false);
						window.activate(null);
					}		
				}
			}
		});
	}
	
	@Override
	public void scanRemoved(ScanManagerEvent scanManagerEvent) {
		// not handled
	}
	
	@Override
	public void scanUpdated(ScanManagerEvent scanManagerEvent) {
		
		// Only scans that reached Ready are acted on; each gets its own background task, so
		// several ready scans fetch results in parallel.
		for( final ScanInstance instance : scanManagerEvent.getAffectedScans() ) {
			if( instance.getStatus() == ScanStatus.Ready ) {
				final ScanInstance scan = instance;
				
				ApplicationManager.getApplication().invokeLater(new Runnable() {
					public void run() {
						ProgressManager.getInstance().run(new Task.Backgroundable(m_project, Messages.getMessage("label.status.ready"), false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
							public void run(final @NotNull ProgressIndicator progressIndicator) {
								try {
									// Fetching runs off the event thread in a non-cancellable
									// background task; an IOException is only logged through
									// handle.
									scan.getResult();
								} catch (IOException e) {
									handle(e);
								}
							}
						});
					}
				});
			}
		}
	}
	
	@Override
	public void scanCompleted(ScanManagerEvent scanManagerEvent) {
		for( ScanInstance scan : scanManagerEvent.getAffectedScans() ) {
			// Check for error message if scan failed
			String issues_notificationContent = null;
			NotificationListener listener = null;

			// Failed scans notify with their message as ERROR; other scans notify as INFORMATION.
			if(scan.getStatus() == ScanStatus.Failed){
				// A failed scan with a null message leaves the content null, and the check below
				// then skips its notification.
				issues_notificationContent = scan.getMessage();
			}else{// get meessage for notification body
				issues_notificationContent = NotificationUtil.appendAction(Messages.getMessage("notification.complete.scan.issues"), Messages.getMessage("event.scanmanager.completed.view.scan.issues"), null);
				// Only non-failed scans get a listener, which lets the action link in the
				// notification open that scan's issues.
				listener = new ScanManagerEventNotificationListener(m_project, scan);
			}
			
			if(issues_notificationContent != null) {
				Notification report_notification = new Notification(Activator.COMPONENT_ID, Messages.getMessage("dialog.title"), issues_notificationContent, getNotificationType(scan.getStatus()), listener);
				Notifications.Bus.notify(report_notification, null);
			}
		}
	}
	/**
	 * Maps Failed to ERROR and every other status to INFORMATION.
	 */
	private NotificationType getNotificationType(ScanStatus status) {
		NotificationType type;
		switch( status ) {
			case Failed:
				type =  NotificationType.ERROR;
				break;
			default:
				type =  NotificationType.INFORMATION;
				break;
		}
		return type;
	}

	public static int getPort() {
		return 9118;
	}
	
	/**
	 * Lazily creates the project's login handler, locking on the activator so concurrent callers
	 * share one instance.
	 */
	public static LoginHandler getLoginHandler(Project project) {
		Activator activator = (Activator)project.getComponent(Activator.class);
		synchronized(activator) {
			if (activator.m_loginHandler == null) {
				LoginHandler login = new LoginHandler();
				activator.m_loginHandler = login;
			}
		}
		return activator.m_loginHandler;
	}
	
	/**
	 * Creates the client once per project under the same lock as the login handler; a failure
	 * before the field is set leaves it null, so the next call tries again.
	 */
	public static ScanManagerClient getScanManagerClient(Project project) throws IOException {
		Activator activator = (Activator)project.getComponent(Activator.class);
		synchronized(activator) {
			if( activator.m_client == null ) {
				// Scan data lives in a .scans folder under the project base path, e.g.
				// <base>/.scans; mkdirs is a no-op if it already exists.
				File workingDir = new File(project.getBasePath(), Activator.SCANS_DIR);
				workingDir.mkdirs();
				ScanManagerClient client = new ScanManagerClient(workingDir, "http://localhost:" + getPort());
				// The exception handler is set before initialize and the listener before
				// autoUpdate, so errors and events from the first update already reach this
				// component.
				client.setExceptionHandler(activator);
				client.initialize();
				client.addScanManagerEventListener(activator);
				client.autoUpdate(30L);
				activator.m_client = client;
			}
		}
		return activator.m_client;
	}
	
	//Check for a new version of ASA
	public void checkWhatsNew() throws IOException{
		String urlAsString = WhatsNew.getURL("http://localhost:" + getPort(), "intellij"); //$NON-NLS-1$ //$NON-NLS-2$
		if(!urlAsString.isEmpty()) {
		}
	}

	@Override
	public void projectOpened() {
		try {
			// An IOException leaves m_client null and is only logged; no scans viewer is then
			// created.
			m_client = getScanManagerClient(m_project);
		} catch (IOException e) {
			handle(e);
		}
		// Each project's Activator keeps its own viewer.
		if(m_client != null){
			m_scansViewer = new ScansViewer(m_project);
        }
	}

	@Override
	public void projectClosed() {
		// The viewer exists only if projectOpened got a client, hence the null check.
		if (m_scansViewer != null)
			m_scansViewer.unregisterToolWindow();
	}
}
