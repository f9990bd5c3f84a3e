/*
 * Base action that, when triggered, sets or clears the NO_ENCRYPT system property, builds a
 * prepare or analysis task, settles where the scan file lives, and hands the task to runTask,
 * which offers to build an out-of-date project first. In prepare mode the location is a
 * timestamped folder under the scan manager's working directory when the V2 workflow is on, and a
 * save dialog otherwise; in analyze-only mode the user picks an existing .irx file. The project
 * from the latest event is stored in m_project and read by the helper methods, so they depend on
 * actionPerformed having set it. Subclasses pick the behavior through the three constructor flags.
 */
package com.ibm.appscan.intellij.plugin.actions;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.tasks.AnalysisTask;
import com.ibm.appscan.intellij.plugin.tasks.PrepareTask;
import com.ibm.appscan.intellij.plugin.tasks.StaticAnalyzerTask;
import com.ibm.appscan.intellij.plugin.utils.NotificationUtil;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompileScope;
import com.intellij.openapi.compiler.CompileStatusNotification;
import com.intellij.openapi.compiler.CompilerManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.PathChooserDialog;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * When menu item/ toolbar button is triggered
 */
public class StaticAnalyzerAction extends AnAction{
	protected Project m_project;
	private boolean m_local;
	private boolean m_prepare;
	private boolean m_analyze;
	/**
	 * Read by update on each presentation refresh; the action is shown unless a subclass turns it
	 * off.
	 */
	private boolean m_isActionVisible = true;
	
	/**
	 * local sets NO_ENCRYPT; prepare asks for a save location; analyze picks AnalysisTask over
	 * PrepareTask.
	 */
	public StaticAnalyzerAction(boolean local, boolean prepare, boolean analyze){
		m_local = local;
		m_analyze = analyze;
		m_prepare = prepare;
	}
	
	/** Determines if the action is local.
	 */
	public boolean isLocal() {
		return m_local;
	}
	
    private boolean shouldAnalyze() {
        return m_analyze;
    }
	/**
	 * A name is accepted when the filename check passes and either nothing of that name exists in
	 * workingDir or the existing entry holds an ir.failed marker, so the folder of a failed
	 * earlier scan can be reused.
	 */
	private boolean isValid(File workingDir, String name) {
		if(!WebServiceUtil.isValidFilename(name)) {
			return false;
		}
		File target = new File(workingDir, name);
		if(!target.exists() || new File(target,"ir.failed").exists())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tries the project name, then appends 1, 2 and so on until isValid accepts it; for project
	 * demo with demo and demo1 already taken it returns demo2.
	 */
	private String getInitialValue(String projectName, File workingDir) {
		String name = projectName;
		int index = 1;
		while(!isValid(workingDir,name)) {
			name = projectName + index++;
		}
		
		return name;
	}

	/**
	 * When the project compile scope is up to date the task runs at once; otherwise the user is
	 * asked whether to build first. Cancel drops the task, Yes compiles and starts the task from
	 * the compile callback, and No runs the task on the current output.
	 */
	private void runTask(final Task task){
		final CompilerManager compilerManager = CompilerManager.getInstance(m_project);
		final CompileScope scope = compilerManager.createProjectCompileScope(m_project);
		if(compilerManager.isUpToDate(scope)){
			
			ProgressManager.getInstance().run(task);
		} else{
			int ret = com.intellij.openapi.ui.Messages.showYesNoCancelDialog(m_project, Messages.getMessage("prompt.build"),
					Messages.getMessage("dialog.title"), com.intellij.openapi.ui.Messages.getQuestionIcon());
			if(ret == com.intellij.openapi.ui.Messages.CANCEL){
				return;
			} else{
				if(ret == com.intellij.openapi.ui.Messages.YES){
					compilerManager.make(scope, new CompileStatusNotification() {
						@Override
						public void finished(boolean aborted, int errors, int warnings, CompileContext compileContext) {
							// Starts whenever compilation finishes, whatever the aborted flag and
							// error count say.
							ProgressManager.getInstance().run(task);
						}
					});
					
					// The task is started only by the compile callback, so it must not also run
					// here.
					return;
				} else{
					ProgressManager.getInstance().run(task);
				}
			}
		}
	}

	@Override
	public void actionPerformed(AnActionEvent event) {
		m_project = event.getData(PlatformDataKeys.PROJECT);
        StaticAnalyzerTask task = null;
        
        // Without a project there is nothing to compile or save into, so the action does nothing.
        if(m_project == null){
        	return;
        }

        // The property is set or cleared on every run, so a setting left by a local action does
        // not carry over to a later non-local run in the same JVM.
        if(m_local || SystemUtil.isDevelopment() || SystemUtil.isDebug()) {
                System.setProperty("NO_ENCRYPT", "true");
        } else {
                System.clearProperty("NO_ENCRYPT");
        }

        if(m_prepare){
        	if (shouldAnalyze()){
        		// m_prepare is always true on this branch, whereas the analyze-only branch below
        		// passes false.
        		task = new AnalysisTask(m_project, m_prepare);
        	} else {
        		task = new PrepareTask(m_project);
        	}
        	File destination = null;
			if (Activator.useV2Workflow()) {        	
				//Use SMC's working dir to get a scan location where we will put the prepared scan.
				try {
					String path = getOutputScanFile().getAbsolutePath();
					if (path == null) {
						return;
					}

					// The scan manager is started with the same path that later becomes the task's
					// save location.
					task.initScanManager(path);
										
					destination = new File(path);
					
				} catch (IOException e) {
					// After this notice destination is still null, so the check below ends the
					// action.
					NotificationUtil.showError(m_project, "com.ibm.appscan.intellij.plugin",
							Messages.getMessage("dialog.title"), Messages.getMessage("problems.occurred"), null);
					CommonCore.getLogManager().log(new Message(e));
				}
			}else {
				destination = chooseSaveLocation();
			}
			
			if(destination == null) {
				return;
			}
			task.setSaveLocation(destination);
		}else{
			// Analyze-only mode needs an existing .irx file; a cancelled chooser gives null and
			// ends the action.
			File scanFile = selectScanFile();
			if(scanFile == null) {
				return;
			}else {
				task = new AnalysisTask(m_project, m_prepare);
				task.setSaveLocation(scanFile);
			}
		}
        runTask(task);
	}
	
	/** Choose a file to analyze from dialog.
	 */
	private File selectScanFile() {
		// Only single files can be picked, and the filter hides any file whose extension is not
		// irx, ignoring case.
		FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false,
				false, false, false).withFileFilter(new Condition<VirtualFile>() {
					@Override
					public boolean value(VirtualFile file) {
						return "irx".equalsIgnoreCase(file.getExtension());
					}
				});
		FileChooserFactory factory = FileChooserFactory.getInstance();
		FileChooserDialog chooser = factory.createFileChooser(descriptor, m_project, null);
		VirtualFile[] result = chooser.choose(m_project, new VirtualFile[0]);

		File selectedFile = null;
		// Anything other than exactly one pick, including the empty array from a cancelled dialog,
		// yields null.
		if(result.length == 1) {
			selectedFile = new File(result[0].getPath());
		}
		return selectedFile;
	}

	@Override
	public void update(AnActionEvent event) {
		// Visibility is fixed per instance and not worked out again from the event.
		event.getPresentation().setVisible(m_isActionVisible);
	}

	public void setActionVisible(boolean isActionVisible) {
		m_isActionVisible = isActionVisible;
	}
	
	/** Select location to save the IRX to when running prepare.
	 */
	public File chooseSaveLocation() {
		// Both files and folders may be picked; a folder is turned into <project name>.irx inside
		// it, so picking folder out for project demo gives out/demo.irx.
		final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, false);
		
		PathChooserDialog dialog = FileChooserFactory.getInstance().createPathChooser(descriptor, m_project, null);
		// The one-element array lets the anonymous callback pass its pick back; the method reads
		// it after choose returns, so it relies on the callback having run by then.
		final File[] ret = new File[] {null};
		dialog.choose(m_project.getBaseDir(), new Consumer<List<VirtualFile>>() {
			
			@Override
			public void consume(List<VirtualFile> virtualFiles) {
				if(virtualFiles.size() == 1) {
					String path = virtualFiles.get(0).getPath();
					File selectedFile = new File(path);
					if(selectedFile.isDirectory()) {
						selectedFile = new File(selectedFile, m_project.getName() + ".irx");
					}
					
					// An invalid name shows an error and then reopens the chooser recursively
					// until a valid pick or a cancel, and the inner call's result becomes this
					// call's result.
					if(!WebServiceUtil.isValidFilename(selectedFile.getName())) {
						DialogBuilder db = new DialogBuilder();
						db.setErrorText(Messages.getMessage("invalid.file.name"));
						if(selectedFile.exists()) {
							// For a file that already exists, this text replaces the invalid-name
							// message.
							db.setErrorText(Messages.getMessage("exist.file.name"));
						}
						db.setTitle(Messages.getMessage("dialog.title"));
						db.addOkAction();
						db.show();
						ret[0] = chooseSaveLocation();
						return;
					}
					
					ret[0] = selectedFile;
				} 
			}
		});
		
		return ret[0];
	}
	
	private String promptForPath() throws IOException {
        ScanManagerClient SMClient = Activator.getScanManagerClient(m_project);
        final File workingDir = SMClient.getDirectory();

        DialogBuilder smdb = new DialogBuilder(m_project);
        smdb.setTitle(Messages.getMessage("dialog.title"));
        
        String name = com.intellij.openapi.ui.Messages.showInputDialog(m_project, Messages.getMessage("enter.scan.name"), 
                Messages.getMessage("dialog.title"), null, getInitialValue(m_project.getName(), workingDir),
                // Validation
                new InputValidator() {
					
					@Override
					public boolean checkInput(String name) {
						return isValid(workingDir, name);
					}			
					
					@Override
					public boolean canClose(String name) {
						if(!checkInput(name)) {
							com.intellij.openapi.ui.Messages.showErrorDialog(m_project, Messages.getMessage("invalid.scan.name"), Messages.getMessage("dialog.title"));
	                    	  return false;
						}	
						return !name.isEmpty();
					}
				});
        
        if(name != null && name.length() > 0){
            // each scan gets its own directory, so delete it first if it exists
            File destDir = new File(workingDir, name);
            if(destDir.exists()) {
            	DirectoryUtil.delete(destDir);
            }
            
            destDir.mkdir();
            return new File(destDir,name + ".irx").getAbsolutePath();
         } else {
            return null;
         }
    }
	
	/**
	 * Builds <scan manager directory>/<project>_<timestamp>/<project>.irx and creates the
	 * timestamped folder; for project demo the folder is demo_ followed by the time to the second,
	 * so two runs within one second share it.
	 */
	private File getOutputScanFile() throws IOException {
              ScanManagerClient SMClient = Activator.getScanManagerClient(m_project);
              final File smcWorkingDir = SMClient.getDirectory();
              
              String filename = null;
              Date date = new Date();
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
              String timestamp = sdf.format(date);
              final String name =  m_project.getName() + "_" + timestamp;
              
              File scanWorkingDir = new File(smcWorkingDir, name);
              scanWorkingDir.mkdirs();
              
              filename = m_project.getName() + ".irx";
              
              return new File(scanWorkingDir, filename);
       }
}
