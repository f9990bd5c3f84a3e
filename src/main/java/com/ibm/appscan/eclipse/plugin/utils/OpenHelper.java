/*
 * Opens scan results for the user: a scan's assessment, or the issues of a scan or an application,
 * in an editor, or a scan's report in a browser. The issue paths share openIssues. It runs a
 * background job that asks the server to generate a report, polls until the report is ready,
 * downloads it to the editor input's file and then opens the editor on the UI thread. Errors are
 * logged and shown in a dialog through handle.
 */
package com.ibm.appscan.eclipse.plugin.utils;

import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.editors.AppIssuesEditorInput;
import com.ibm.appscan.eclipse.plugin.editors.IssuesEditorInput;
import com.ibm.appscan.eclipse.plugin.editors.ScanIssuesEditorInput;
import com.ibm.appscan.eclipse.plugin.editors.ScanResultEditorInput;
import com.ibm.appscan.scans.client.ScanInstance;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.ide.IDE;

/**
 * This class is used to assist with the opening of assessments and reports.
 */
public class OpenHelper {
  /**
   * Attempts to open the Assessment file associated with the scan.
   * @param instance The scan instance.
   */
  public static void openAssessment(ScanInstance instance)
  {
    try
    {
      File assessment = instance.getResult().getAssessment();
      ScanResultEditorInput input = new ScanResultEditorInput(instance, assessment);
      openIssues(input, "com.ibm.appscan.eclipse.plugin.scanResultEditor"); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      handle(e);
    }
  }

  /**
   * Attempts to open the Report file associated with the scan.
   * @param instance The scan instance.
   */
  public static void openReport(ScanInstance instance)
  {
    try
    {
      IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(instance.getName());
      // The browser is created with the scan's name as its id, and it opens the report file as a
      // file URL.
      browser.openURL(instance.getResult().getReport().toURI().toURL());
    }
    catch (Exception e)
    {
      handle(e);
    }
  }
  
  public static void openScanIssues(ScanInstance instance)
  {
    try
    {
      IssuesEditorInput input = new ScanIssuesEditorInput(instance);
      openIssues(input, "com.ibm.appscan.eclipse.plugin.issuesEditor"); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      handle(e);
    }
  }
  
  public static void openAppIssues(String name, String id)
  {
    try
    {
      IssuesEditorInput input = new AppIssuesEditorInput(name, id);
      openIssues(input, "com.ibm.appscan.eclipse.plugin.issuesEditor"); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      handle(e);
    }
  }
  
  private static void openIssues(IEditorInput input, final String editorId) throws Exception
  {
    // Callers must pass an IssuesEditorInput. Anything else throws ClassCastException, which the
    // public methods catch and pass to handle.
    final IssuesEditorInput issuesInput = (IssuesEditorInput)input;
    final String id = editorId;
    Job job = new Job(Messages.getMessage("job.get.issues")) //$NON-NLS-1$
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        String reportId=null;
        try
        {
          // If the client is not authenticated, the job ends quietly, with no report and no
          // message.
          if (!Activator.getDefault().getScanManagerClient().isAuthenticated())
            return Status.OK_STATUS; //User was not authenticated.
          
          reportId = Activator.getDefault().getScanManagerClient().getReportManager().generateReport(issuesInput.getScope(), issuesInput.getId());
          if (reportId==null)
            throw new IOException(Messages.getMessage("err.generating.report")); //$NON-NLS-1$
          if (monitor.isCanceled())
            return Status.CANCEL_STATUS;

          //Wait for the report to be ready
          int status=0;
          // A status below 100 polls again and 100 or more leaves the loop, so 40 repeats while
          // 100 stops. A status of -1 aborts with an error, and the monitor is checked on each
          // pass so that cancelling stops the wait.
          do
          {
            status = Activator.getDefault().getScanManagerClient().getReportManager().getReportStatus(reportId);
            if (status == -1)
              throw new IOException(Messages.getMessage("error.generating.issues")); //$NON-NLS-1$
            if (monitor.isCanceled())
              return Status.CANCEL_STATUS;
          }
          while (status < 100);
          
          // The report is downloaded to the file named by the editor input before the editor is
          // opened on that input.
          Activator.getDefault().getScanManagerClient().getReportManager().downloadReport(reportId, new File(issuesInput.getFile()));
          if (monitor.isCanceled())
            return Status.CANCEL_STATUS;
          // Opening the editor touches the workbench and must run on the UI thread; syncExec keeps
          // the job waiting until that attempt is done.
          Display.getDefault().syncExec(new Runnable()
          {
    		public void run() 
    		{
              try
              {
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), issuesInput, id, true);
              }
              catch (PartInitException e)
              {
                Activator.getDefault().handle(e);
              }
    		}
          });
        }
        catch (IOException e)
        {
          final Exception ex = e;
          // The job runs off the UI thread, so the dialog in handle is posted there, and the job
          // then reports CANCEL instead of an error status.
          Display.getDefault().asyncExec(new Runnable()
          {
            public void run()
            {
              handle(ex);
            }
          });
          return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
      }
    };
    // Marked as a user job, so the platform shows its progress to the user.
    job.setUser(true);
    job.schedule();
  }
  
  /**
   * Logs the exception through the activator and shows its message in an error dialog; because it
   * opens a dialog, it must be called on the UI thread.
   */
  static void handle(Exception e)
  {
    Activator.getDefault().handle(e);
    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), EclipsePluginUtil.DIALOG_TITLE, e.getMessage());
  }
}
