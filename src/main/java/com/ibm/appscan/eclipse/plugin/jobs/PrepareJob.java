package com.ibm.appscan.eclipse.plugin.jobs;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.handlers.prepare.IPrepareHandler;
import com.ibm.appscan.eclipse.plugin.handlers.prepare.PrepareHandlerFactory;
import com.ibm.appscan.eclipse.plugin.managers.EclipseProgress;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Job to prepare Java projects for static analysis.
 * 
 * 
 */
public class PrepareJob extends StaticAnalyzerJob {
	private boolean m_hasTargets = false;

	/**
	 * Constructs a new PrepareJob
	 * @param items the resources to prepare
	 */
	public PrepareJob(List<IResource> items) {
		super(items);
	}
	
	/**
	 * Builds all projects in the configured scan items. This method will build all depending
	 * projects such that those are build first. 
	 * 
	 * @param monitor the progress monitor; may be null
	 * @throws CoreException
	 */
	private void doBuild(IProgressMonitor monitor) throws CoreException {		
		// A set, so several items in one project trigger only one build of that project.
		Set<IProject> projects = new HashSet<IProject>();
		
		for(IResource item : getItems()) {
			projects.add(item.getProject());
		}
		
		// Projects are ordered so prerequisite projects build before the projects that depend on
		// them.
		IWorkspace.ProjectOrder order = ResourcesPlugin.getWorkspace().computeProjectOrder(projects.toArray(new IProject[projects.size()]));
		for(IProject project : order.projects) {
			// Incremental build of each project in dependency order.
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
		}
	}

	/**
	 * Prepare all of the selected items for scanning.
	 * 
	 * @return true if the preparation was successful otherwise false.
	 */
	protected boolean execute(IProgressMonitor monitor) throws Exception {
		boolean ret = false;
		if (m_needBuild) {
			doBuild(monitor);
		}
		// Initial setup done do the work;
		for (IResource item : getItems()) {
			monitor.subTask(Messages.getMessage("processing.item", //$NON-NLS-1$
					item.getName()));
			processItem(item);
		}
		// call the prepare
		if (!monitor.isCanceled() && m_hasTargets) {			
			monitor.subTask(Messages.getMessage("preparing.ir")); //$NON-NLS-1$
			// The progress must be an EclipseProgress; a different IProgress given through
			// setProgress fails this cast.
			EclipseProgress progress = (EclipseProgress) getProgress();
			progress.setProgressMonitor(monitor);
			try {
				getScanManager().prepare(progress,getScanProperties());
				getProgress().setStatus(
						new Message(Message.INFO, Messages.getMessage(
								"ir.gen.success", getScanManagerFile()))); //$NON-NLS-1$
				ret = true;

			} catch (AppScanException e) {
				// The SDK error is logged, then rethrown as a plain Exception, which run reports
				// as an error status.
				getProgress().setStatus(e);
				throw new Exception(Messages.getMessage("ir.gen.failed", //$NON-NLS-1$
						e.getLocalizedMessage()));
			}
		}
		return ret;
	}

	/**
	 * Processes the item. If the item is a supported item adds targets to the
	 * scan otherwise adds an informational message to the log.
	 * 
	 * @param item
	 */
	private void processItem(IResource item) {
		IPrepareHandler handler = PrepareHandlerFactory.getHandler(item);
		// getTargets caches its list, so the second call returns the same targets checked here.
		if (handler == null || handler.getTargets().isEmpty())
			getProgress().setStatus(
					new Message(Message.WARNING, Messages.getMessage(
							"item.not.supported", item.getName()))); //$NON-NLS-1$
		else
			for (ISASTTarget target : handler.getTargets())
				addTarget(target);
	}

	/**
	 * Adds the targets to the scan manager.
	 * 
	 * @param target
	 *            the target being added - null targets are ignored
	 */
	private void addTarget(ISASTTarget target) {
		// Null targets are dropped and do not count toward m_hasTargets.
		if (target != null) {
			getScanManager().addScanTarget(target);
			m_hasTargets = true;
		}
	}
}
