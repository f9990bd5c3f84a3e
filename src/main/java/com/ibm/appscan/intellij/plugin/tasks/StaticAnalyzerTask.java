package com.ibm.appscan.intellij.plugin.tasks;

import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scan.IScanManager;
import com.hcl.appscan.sdk.scanners.sast.SASTScanManager;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.managers.IntelliJProgress;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for background static analysis tasks
 */
public abstract class StaticAnalyzerTask extends Task.Backgroundable {
	
	protected Project m_project;

	protected IScanManager m_scanManager = null;
	protected IProgress m_progress = null;
	protected ScanManagerClient m_scanManagerClient = null;
	/**
	 * Null until setSaveLocation. getScanProperties and getScanName read it, so it must be set
	 * before they run.
	 */
	protected File m_scanFile = null;

	/**
	 * The constructor
	 * @param project The current project
	 * @param title The title for the background task
	 * @param canBeCancelled Whether this task can be canceled
	 */
	public StaticAnalyzerTask(Project project, String title, boolean canBeCancelled) {
		
		super(project, title, canBeCancelled);
		
		m_project = project;
		// Every task gets an IntelliJProgress, which PrepareTask casts to.
		m_progress= new IntelliJProgress();
	}
	
	/**
	 * Initialize the SAST scan manager
	 */
	public void initScanManager(String path){
		m_scanManager = new SASTScanManager(path);
	}
	
	/**
	 * Get the scan manager
	 * @return {@link IScanManager}
	 */
	public IScanManager getScanManager() {
		return m_scanManager;
	}
	
	/**
	 * Set the scan manager
	 * @param manager The scan manager
	 */
	public void setScanManager(IScanManager manager) {
		m_scanManager = manager;
	}
		
	/**
	 * Get file containing IRX or results
	 * @return File
	 */
	public File getScanFile() {
		return m_scanFile;
	}
	
	/**
	 * @return the progress handler
	 */
	public IProgress getProgress() {
		return m_progress;
	}
	
	/**
	 * @return the scan manager client
	 */
	public ScanManagerClient getScanManagerClient() {
		return m_scanManagerClient;
	}
	
	/**
	 * Set the location for saving the scan file and create the ScanManager object.
	 * @param scanFile New scan file
	 */
	public void setSaveLocation(File scanFile){
		m_scanFile = scanFile;
		// Replaces any existing scan manager with a new one rooted at the file's folder, so call
		// it before adding targets. A file with no parent folder fails here.
		initScanManager(m_scanFile.getParent().toString());
	}
	
	/**
	 * Execute the task
	 * @param progressIndicator The indicator
	 * @return Returns true on completion
	 * @throws Exception
	 */
	protected abstract boolean execute(ProgressIndicator progressIndicator) throws Exception;
	
    @Override
    public void run(ProgressIndicator progressIndicator) {
    	// Lets libraries that resolve classes through the context class loader find the plugin's
    	// classes on this thread.
    	Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

    	boolean result = false;
    	progressIndicator.setText(Messages.getMessage("running.sa")); //$NON-NLS-1$
    	Exception fatalException = null;
    	
    	try{
			result = execute(progressIndicator);
		}
    	catch(Exception e) {
			fatalException = e;
			// Message severity as used in these tasks: 0 for success or info, 1 for warning, 2 for
			// error.
			m_progress.setStatus(new Message(2, Messages.getMessage("static.analyzer.exception", e.getLocalizedMessage()))); //$NON-NLS-1$
		}

        // Cancellation wins over any result or exception. Only the cancel notice is shown.
        if (progressIndicator.isCanceled()) {
        	cancelTask();
        	return;
        }
        progressIndicator.stop();
        
        //Show a message indicating whether or not the run completed or had problems.
        if (fatalException != null) {
        	showNotification(
        			new Notification(Messages.getMessage("dialog.title"), //$NON-NLS-1$ 
        					Messages.getMessage("problems.occurred.static.analyzer"), //$NON-NLS-1$
        					fatalException.getLocalizedMessage(), 
        					NotificationType.ERROR));
        	// The status is set again, this time with the exception attached.
        	Message message = new Message(2, Messages.getMessage("static.analyzer.exception", fatalException.getLocalizedMessage())); //$NON-NLS-1$
        	m_progress.setStatus(message, fatalException);
        }
        else if (!result){
        	// A false result without an exception is shown as a warning, not an error.
        	showNotification(
        			new Notification(Messages.getMessage("dialog.title"), //$NON-NLS-1$ 
        					Messages.getMessage("problems.occurred.static.analyzer"), //$NON-NLS-1$
        					Messages.getMessage("static.analyzer.warning"), //$NON-NLS-1$
        					NotificationType.WARNING));
        	Message message = new Message(1, Messages.getMessage("problems.occurred.static.analyzer")); //$NON-NLS-1$
        	m_progress.setStatus(message);
        }
        else{
        	showNotification(
        			new Notification(Messages.getMessage("dialog.title"), //$NON-NLS-1$ 
        					Messages.getMessage("dialog.title"), //$NON-NLS-1$
        					Messages.getMessage("static.analyzer.success"), //$NON-NLS-1$
        					NotificationType.INFORMATION));
        	Message message = new Message(0, Messages.getMessage("static.analyzer.success")); //$NON-NLS-1$
        	m_progress.setStatus(message);
        }
    }

	private Notification cancelTask() {
		// Cancellation is recorded with level 0, like success, and shown as an information
		// balloon.
		m_progress.setStatus(new Message(0, Messages.getMessage("static.analyzer.cancelled"))); //$NON-NLS-1$
        return showNotification(
    			new Notification(
    					Messages.getMessage("dialog.title"),  //$NON-NLS-1$
    					Messages.getMessage("ir.gen.cancelled"),  //$NON-NLS-1$
    					Messages.getMessage("static.analyzer.warning"),  //$NON-NLS-1$
    					NotificationType.INFORMATION));
	}
    
	/**
	 * Show a notification balloon
	 * @param notification The notification
	 * @return The notification
	 */
    public Notification showNotification(Notification notification) {
		// Balloons are posted on the bus for this task's project.
		Notifications.Bus.notify(notification, m_project);
		return notification;
	}
    
    /**
     * @return a map containing key/values required for scan configuration. 
     */
    protected Map<String, String> getScanProperties() {
    	Map<String, String>properties = new HashMap<String, String>();
    	properties.put("ScanName", getScanName()); //$NON-NLS-1$
    	// irxDir is the folder of the scan file, the same path the scan manager was created with.
    	properties.put("irxDir" , m_scanFile.getParent()); //$NON-NLS-1$
    	return properties;
    }
    
    /**
     * @return the scan name (file name without extension)
     */
    private String getScanName() {
    	// Cuts at the last dot, e.g. "app.irx" gives "app". A name with no dot makes lastIndexOf
    	// return -1, and substring throws.
    	return m_scanFile.getName().substring(0, m_scanFile.getName().lastIndexOf('.'));	
    }

}
