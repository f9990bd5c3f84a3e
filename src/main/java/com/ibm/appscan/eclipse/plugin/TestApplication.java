/*
 * The work happens in the workbench's first eventLoopIdle callback, whose finally block always
 * closes the workbench and disposes the display, which ends createAndRunWorkbench so that start
 * can return m_rc. The object also listens to the job manager. Its done callback sets a flag when
 * a StaticAnalyzerJob finishes, and the idle callback keeps joining that job family until the flag
 * is set. Any exception along the way turns the exit code into -1.
 */
package com.ibm.appscan.eclipse.plugin;

import com.ibm.appscan.eclipse.plugin.jobs.StaticAnalyzerJob;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

// Test application that selects all Java projects of the workspace in the package explorer,
// runs the prepare command on them and waits for the static analyzer job to finish.
public class TestApplication extends JobChangeAdapter implements IApplication {
	/**
	 * Returned by start once the workbench has exited; set to -1 by the idle callback's exception
	 * handler.
	 */
	private int m_rc = IApplication.EXIT_OK; // error code
	private Display m_display = null;
	/**
	 * Set by done when a StaticAnalyzerJob finishes; the join loop runs until it becomes true.
	 */
	private boolean m_done = false;

	@SuppressWarnings("restriction")
	public Object start(IApplicationContext context) throws Exception {

		m_display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(m_display, new WorkbenchAdvisor() {

			@Override
			public String getInitialWindowPerspectiveId() {
				return null;
			}

			@Override
			public void eventLoopIdle(final Display display) {

				final IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				try {
					IJavaModel model = JavaCore.create(root);
					IJavaProject[] projects = model.getJavaProjects();
					// With no Java projects nothing runs, and the workbench closes with EXIT_OK.
					if (projects.length > 0) {
						// need to have the package explorer active in order to get a selection
						IViewPart view = workbench.getActiveWorkbenchWindow().getActivePage()
								.showView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
						view.getSite().getSelectionProvider()
								.setSelection(new StructuredSelection(projects));

						ICommandService csvc = (ICommandService) workbench
								.getService(ICommandService.class);
						Command cmd = csvc
								.getCommand("com.ibm.appscan.eclipse.plugin.prepareCommand"); //$NON-NLS-1$
						IHandlerService hsvc = (IHandlerService) workbench
								.getService(IHandlerService.class);

						// saveLocation is the workspace root plus the file name, e.g. /ws becomes
						// /ws/TestApplication.irx.
						ParameterizedCommand command = new ParameterizedCommand(cmd,
								new Parameterization[] {
										new Parameterization(cmd.getParameter("saveLocation"),
												root.getLocation()
														.append("TestApplication.irx").toString()) }); //$NON-NLS-1$ //$NON-NLS-2$

						// Registered before the command runs so that even a StaticAnalyzerJob that
						// finishes at once still sets m_done.
						Job.getJobManager().addJobChangeListener(TestApplication.this);

						hsvc.executeCommand(command, null);

						// Wait until the static analyzer job has finished
						do {
							try {
								// join returns immediately when no job of the family exists, such
								// as before the analyzer job is scheduled, so the loop keeps
								// joining until done has seen one finish.
								Job.getJobManager().join(StaticAnalyzerJob.class, null);
							} catch (InterruptedException e) { // Don't expect this, but to be safe...
								Thread.currentThread().interrupt();
							}
						} while (!m_done);
					}
				} catch (Exception e) {
					// Any failure, including a missing view, command or parameter, is reported
					// only through the exit code.
					m_rc = -1;
				} finally {
					workbench.close();
					stop();
				}
			}
		});
		return m_rc;
	}

	/**
	 * Guarded so that disposing an absent or already disposed display is skipped.
	 */
	public void stop() {
		if (m_display != null && !m_display.isDisposed())
			m_display.dispose();
	}

	@Override
	public void done(IJobChangeEvent event) {
		// done fires for every job in the manager, so only StaticAnalyzerJob completions end the
		// wait.
		if (event.getJob() instanceof StaticAnalyzerJob)
			m_done = true;
	}

}
