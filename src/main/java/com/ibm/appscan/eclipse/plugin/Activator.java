/*
 * Connects the workbench to a local scan service. On start it records the install directories as
 * system properties, then a system job starts the service and builds one shared ScanManagerClient
 * against localhost on the fixed port. The client reports scan events back to this object and
 * calls it back for errors, for a missing application and for an expired token; those callbacks
 * open dialogs on the display thread and block until the user answers. On stop it detaches the
 * listener, shuts the client down and stops the server through the script found under the
 * directory recorded at start. The static instance is assigned in start, so getDefault returns
 * null before then.
 */
package com.ibm.appscan.eclipse.plugin;

import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.eclipse.plugin.dialogs.AssociateAppDialog;
import com.ibm.appscan.eclipse.plugin.dialogs.LoginDialog;
import com.ibm.appscan.eclipse.plugin.notifications.ScanCompleteNotification;
import com.ibm.appscan.scans.ScanStatus;
import com.ibm.appscan.scans.ServiceStarter;
import com.ibm.appscan.scans.client.Application;
import com.ibm.appscan.scans.client.IExceptionHandler;
import com.ibm.appscan.scans.client.ScanInstance;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.ibm.appscan.scans.client.event.IScanManagerEventListener;
import com.ibm.appscan.scans.client.event.ScanManagerEvent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements IScanManagerEventListener, IExceptionHandler {

  public static final String PLUGIN_ID = "com.ibm.appscan.eclipse.plugin"; //$NON-NLS-1$

  /**
   * Assigned in start; other classes reach the plugin's log and error handling through getDefault.
   */
  private static Activator instance;
  /**
   * Null until getScanManagerClient first succeeds; stop shuts the client down only when it was
   * created.
   */
  private ScanManagerClient m_client = null;

  public static Activator getDefault() {
    return instance;
  }

  public boolean useV2Workflow() {
    return true;
  }

  public int getPort() {
    return 9118; // hard coded
  }

  /**
   * Synchronized with stop so the start job and any other caller create at most one client. The
   * client is stored only after initialize and autoUpdate return, so an IOException leaves
   * m_client null and the next call tries again from scratch. The exception handler is attached
   * before initialize and the event listener before autoUpdate starts polling.
   */
  public synchronized ScanManagerClient getScanManagerClient() throws IOException {
    if (m_client == null) {
      // The working directory lives under the plugin's state location; mkdirs returning false for
      // an existing directory is harmless.
      File workingDir = getStateLocation().append(".scans").toFile(); //$NON-NLS-1$
      workingDir.mkdirs();
      ScanManagerClient client = new ScanManagerClient(workingDir, "http://localhost:" + getPort()); //$NON-NLS-1$
      client.setExceptionHandler(this);
      client.initialize();
      client.addScanManagerEventListener(this);
      // handleTokenExpired restarts polling with the same interval of 30.
      int interval = 30;
      client.autoUpdate(interval);
      m_client = client;
    }
    return m_client;
  }

  @Override
  public void start(final BundleContext context) throws Exception {
    super.start(context);
    instance = this;
    // Sets appscan.install.dir and wlp.install.dir, which stopService later reads; if the bundle
    // location cannot be resolved the error is only logged and the properties stay unset.
    initializeScanManager();
    // Points scanHomeDirectory at the JVM temp directory before the shared system properties are
    // applied.
    System.setProperty("scanHomeDirectory", System.getProperty("java.io.tmpdir")); //$NON-NLS-1$ //$NON-NLS-2$
    SystemUtil.setSystemProperties();
    // Starting the service and creating the client run in a system job, so start returns without
    // waiting. An IOException is both logged through handle and returned as the job's error
    // status.
    final Job job = new Job(Messages.getMessage("job.start")) { //$NON-NLS-1$
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          ServiceStarter.startService();
          getScanManagerClient();
          return Status.OK_STATUS;
        }
        catch (IOException e) {
          handle(e);
          return errorStatus(e);
        }
      }
    };
    job.setSystem(true);
    job.schedule();
  }

  @Override
  public synchronized void stop(BundleContext context) throws Exception {
    try {
      if (m_client != null) {
        m_client.removeScanManagerEventListener(this);
        m_client.shutdown();
      }
      stopService();
    }
    finally {
      super.stop(context);
    }
  }

  /**
   * Stops the scan service that start started, with the server script of wlp.install.dir.
   */
  private void stopService() throws IOException {
    // If wlp.install.dir was never set, new File(null, "bin/server") leaves the path relative to
    // the current working directory.
    String script = new File(System.getProperty("wlp.install.dir"), "bin/server").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
    // On Windows the script path is quoted for cmd /c so spaces survive; elsewhere it is passed to
    // /bin/sh as its own argument. Both forms stop the server named SAServer.
    String[] args = SystemUtil.isWindows() ? new String[] {"cmd", "/c", "\"" + script + "\"", "stop", "SAServer"} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        : new String[] {"/bin/sh", script, "stop", "SAServer"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    new ProcessRunner(args).run(new ProcessRunner.StreamHandler(), new ProcessRunner.StreamHandler());
  }

  /**
   * showView must run on the display thread, so it is posted with asyncExec; a failure to open the
   * scans view is only logged.
   */
  public void scanAdded(ScanManagerEvent event) {
    getWorkbench().getDisplay().asyncExec(new Runnable() {
      public void run() {
        try {
          getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.appscan.eclipse.plugin.views.ScansView"); //$NON-NLS-1$
        }
        catch (PartInitException e) {
          handle(e);
        }
      }
    });
  }

  @SuppressWarnings("synthetic-access")
  public void scanUpdated(ScanManagerEvent event) {
    // Each affected scan that is Ready but has no result gets its own system job that fetches the
    // result off the calling thread. An IOException becomes the job's error status and is not
    // passed to handle.
    for (ScanInstance instance : event.getAffectedScans()) {
      if (instance.getStatus() == ScanStatus.Ready && !instance.hasResult()) {
        final ScanInstance scan = instance;
        Job job = new Job(Messages.getMessage("label.status.ready")) { //$NON-NLS-1$
          @Override
          protected IStatus run(IProgressMonitor monitor) {
            try {
              scan.getResult();
              return Status.OK_STATUS;
            }
            catch (IOException e) {
              return errorStatus(e);
            }
          }
        };
        job.setSystem(true);
        job.schedule();
      }
    }
  }

  @SuppressWarnings("synthetic-access")
  public void scanCompleted(ScanManagerEvent event) {
    final Display display = getWorkbench().getDisplay();
    for (ScanInstance instance : event.getAffectedScans()) {
      final ScanInstance scan = instance;
      display.asyncExec(new Runnable() {
        public void run() {
          ScanCompleteNotification notification = new ScanCompleteNotification(display, scan);
          notification.setFadingEnabled(true);
          notification.open();
        }
      });
    }
  }

  /**
   * Removal events need no action here.
   */
  public void scanRemoved(ScanManagerEvent event) {
  }

  @SuppressWarnings("unchecked")
  private String getDefaultName(Object context) {
    List<IResource> items = (List<IResource>)context;
    return items.isEmpty() ? null : items.get(0).getName();
  }

  /**
   * syncExec blocks the calling thread until the user answers. The choice comes back through a
   * one-element array because the Runnable cannot assign a local. The result is null when there
   * are no applications (an error box is shown instead) or when the dialog is cancelled.
   */
  public Application handleNoApplication(final Collection<Application> apps, final String reason, final Object context) {
    final Application[] app = new Application[1];
    final Display display = getWorkbench().getDisplay();
    display.syncExec(new Runnable() {
      public void run() {
        if (apps.isEmpty()) {
          MessageDialog.openError(display.getActiveShell(), Messages.getMessage("err.title"), Messages.getMessage("err.no.apps")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
          AssociateAppDialog dialog = new AssociateAppDialog(display.getActiveShell(), apps);
          dialog.setReason(reason);
          dialog.setDefaultName(Activator.this.getDefaultName(context));
          if (dialog.open() == Window.OK)
            app[0] = dialog.getApp();
        }
      }
      
    });
    return app[0];
  }

  /**
   * OK in the login dialog means retry: polling restarts with interval 30 if the client had
   * stopped. Cancel suspends the client, so it stops uploading and processing scans.
   */
  public boolean handleTokenExpired() {
    final boolean[] retry = new boolean[1];
    final Display display = getWorkbench().getDisplay();
    display.syncExec(new Runnable() {
      public void run() {
        LoginDialog dialog = new LoginDialog(display.getActiveShell());
        retry[0] = dialog.open() == Window.OK;
      }
    });
    
    if (retry[0]) {
      // if the client has stopped, restart it
      if (m_client.isStopped())
        m_client.autoUpdate(30);
    }
    else {
      // suspend the client from uploading and processing scans
      m_client.suspend();
    }
     
    return retry[0]; 
  }

  /**
   * Wraps any exception as an ERROR status under PLUGIN_ID, using its localized message as the
   * text.
   */
  public IStatus errorStatus(Exception e) {
    return new Status(IStatus.ERROR, PLUGIN_ID, e.getLocalizedMessage(), e);
  }

  public void handle(Exception e) {
    getLog().log(errorStatus(e));
  }

  /**
   * The bundle root resolves to a directory path. For a bundle at /opt/plugin this sets
   * appscan.install.dir=/opt/plugin and wlp.install.dir=/opt/plugin/lib/wlp.
   */
  private void initializeScanManager() {
    try {
      URL url = Platform.getBundle(Activator.PLUGIN_ID).getEntry("/");//$NON-NLS-1$
      File install = new File(FileLocator.resolve(url).getFile());
      File libDir = new File(install, "lib");//$NON-NLS-1$
      System.setProperty("appscan.install.dir", install.getAbsolutePath()); //$NON-NLS-1$
      System.setProperty("wlp.install.dir", new File(libDir, "wlp").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (IOException e) {
      handle(e);
    }
  }

}
