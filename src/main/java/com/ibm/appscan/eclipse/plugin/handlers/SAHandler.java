/*
 * Holds the shared command logic for preparing or analyzing the selected Java projects. The
 * subclass constructor fixes two flags. The local flag decides whether the NO_ENCRYPT system
 * property is set or cleared, and the analyze flag decides whether an AnalysisJob or a PrepareJob
 * is built. execute gathers the selected resources and may add the projects they require, found by
 * a recursive walk of the project dependencies. It then configures the job, either from a
 * saveLocation command parameter with dialogs suppressed or interactively through a build prompt
 * and then a scan name or save location dialog, and schedules it.
 */
package com.ibm.appscan.eclipse.plugin.handlers;

import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.jobs.AnalysisJob;
import com.ibm.appscan.eclipse.plugin.jobs.PrepareJob;
import com.ibm.appscan.eclipse.plugin.jobs.StaticAnalyzerJob;
import com.ibm.appscan.eclipse.plugin.utils.EclipsePluginUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class SAHandler extends AbstractHandler {
	public static final String SAVE_LOCATION = "saveLocation"; //$NON-NLS-1$
	/**
	 * Timestamp pattern appended to interactive scan names, so repeated scans of the same project
	 * get distinct names down to the second.
	 */
	private static final DateFormat DF = new SimpleDateFormat("yy-MM-dd_HH-mm-ss"); //$NON-NLS-1$
	private boolean m_local;
	private boolean m_analyze;
	
	public SAHandler(boolean local, boolean analyze) {
		m_local = local;
		m_analyze = analyze;
	}
	
	public boolean isLocal() {
		return m_local;
	}
	
	public boolean shouldAnalyze() {
		return m_analyze;
	}

	/**
	 * Get the scan name - a single item uses its own name, otherwise the user is asked
	 * @return the name, or null if the dialog was cancelled
	 */
	private String getName(List<IResource> items, ExecutionEvent event) {
		// items is never empty here because execute returns early on an empty list; the first
		// item's name is the default.
		String name = items.get(0).getName();
		
		if (items.size() == 1)
			return name;
		else {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			// Several items with a single selected element means required projects were added to
			// the selection, so the default name becomes the selected element's own project name
			// rather than the first item's.
			if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).toArray().length == 1) {
				for (Object obj : ((IStructuredSelection)selection).toArray()) {
					if (obj instanceof IJavaProject)
						name = ((IJavaProject)obj).getProject().getName();
					else
						name = ((IResource)obj).getProject().getName();
				}
			}
			InputDialog dialog = new InputDialog(HandlerUtil.getActiveShell(event), EclipsePluginUtil.DIALOG_TITLE, Messages.getMessage("enter.scan.name"), name, new IInputValidator(){ //$NON-NLS-1$
				@Override
				public String isValid(String name) {
					// Returning null means valid, so the OK button stays enabled only for names
					// that pass WebServiceUtil.isValidFilename.
					return WebServiceUtil.isValidFilename(name) ? null : Messages.getMessage("invalid.scan.name"); //$NON-NLS-1$
				}});
			
			// A null result tells execute to abandon the command.
			return (dialog.open() == Window.OK) ? dialog.getValue() : null;
		}
	}
	
	private boolean checkBuild(ExecutionEvent event, StaticAnalyzerJob job) {
		if (! ResourcesPlugin.getWorkspace().isAutoBuilding()) {
			// Buttons are indexed 0 Yes, 1 No, 2 Cancel, with Yes as the default. MessageDialog.OK
			// is 0, so it matches Yes, and No leaves the job unchanged. With auto-build on, no
			// prompt is shown and the result is true.
			int ret = new MessageDialog(HandlerUtil.getActiveShell(event), EclipsePluginUtil.DIALOG_TITLE, null, Messages.getMessage("prompt.build"), MessageDialog.QUESTION, //$NON-NLS-1$
					new String[] { Messages.getMessage("label.yes"), Messages.getMessage("label.no"), Messages.getMessage("label.cancel") }, 0).open(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // -1 when the dialog is closed
            if (ret == -1 || ret == 2) {
        		return false;
            }
        	else if (ret == MessageDialog.OK) {
        		job.setNeedBuild(true);
        	}
		}
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IResource> items = getSelectedItems(HandlerUtil.getCurrentSelection(event));
		if (items == null || items.isEmpty()) {
			// selection is not a structured selection, or holds no Java resources
			return null;
		}
		
		// Local runs set NO_ENCRYPT. Otherwise it is cleared, except in debug or development mode,
		// where any value set earlier is kept.
		if (m_local) {
			// used for non-v2 submission - analyze or prepare
			// no need to encrypt
			System.setProperty("NO_ENCRYPT", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// normal encryption scheme and clean up if needed
		else if (! SystemUtil.isDebug() && ! SystemUtil.isDevelopment())
			System.clearProperty("NO_ENCRYPT"); //$NON-NLS-1$

		StaticAnalyzerJob job;
		if (shouldAnalyze()) {	
			job = new AnalysisJob(items);
		}
		else {
			job = new PrepareJob(items);
		}
		
		// A saveLocation parameter marks a noninteractive call, and its value is used directly as
		// the scan manager path.
		String path = event.getParameter(SAVE_LOCATION);
		if (path == null) {
			// interactive case
			
			// Ask to build the project if needed
			if (! checkBuild(event, job)) {
				// Cancelling or closing the build prompt aborts before any name or location is
				// asked for.
				return null;
			}

			// Analysis asks for a scan name and skips the save location dialog; preparation
			// instead asks for a save location and stops when setSaveLocation returns false.
			if (shouldAnalyze()) {
				// interactive analysis
				String name = getName(items, event);
				if (name == null) {
					return null;
				}
				name = name + '_' + DF.format(new Date());
				// For a name App this becomes App_<timestamp>/App_<timestamp>.irx, a file named
				// like the folder it sits in.
				job.initScanManager(name + '/' + name + ".irx"); //$NON-NLS-1$
				// suppress save location dialog
				job.setSuppressDialog(true);
			}
			else if (! job.setSaveLocation(HandlerUtil.getActiveShell(event)))
				return null;
		}
		else {
			// noninteractive case
			job.initScanManager(path);
			// suppress dialogs
			job.setSuppressDialog(true);
		}

		job.setUser(true);
		job.schedule();

		// required by framework
		return null;
	}

	// fulfills isEnabled API requirement to enable plugin menu items when projects are selected
	@Override
	public boolean isEnabled() {
		// Reads the workbench window's selection rather than an event's. Each element must be an
		// IProject or IJavaProject, and an empty or non-structured selection disables the command.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).toArray().length > 0) {
			for (Object o : ((IStructuredSelection)selection).toArray())
				if (o instanceof IProject || o instanceof IJavaProject)
					continue;
				else
					return false;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Returns null for a non-structured selection. A Java project is added whole, and other
	 * resources only when their project has the Java nature. Each selected element records its
	 * project name in names_selected and its required projects in projs.
	 */
	private List<IResource> getSelectedItems(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			List<IResource> items = new ArrayList<IResource>();
			HashMap<String, IJavaProject> projs = new HashMap<String, IJavaProject>();
			List<String> names_selected = new ArrayList<String>();
			for (Object obj : ((IStructuredSelection)selection).toArray()) {
				
				if (obj instanceof IJavaProject) {
					items.add(((IJavaProject) obj).getProject());
					names_selected.add(((IJavaProject) obj).getProject().getName());
					try {
						processProject(((IJavaProject) obj).getProject(),projs);
					} catch (CoreException e) {
						Activator.getDefault().handle(e);
					}
				}
				else if (obj instanceof IResource) {
					IProject p = ((IResource)obj).getProject();
					try {
						if (p.hasNature(JavaCore.NATURE_ID)) {
							IJavaProject javaProject = JavaCore.create(p);
							// The resource itself is added, not its project, though the project's
							// name is what gets recorded as selected.
							items.add((IResource)obj);
							names_selected.add(javaProject.getProject().getName());
							processProject(javaProject.getProject(), projs);
						}
					} catch (CoreException e) {
						Activator.getDefault().handle(e);
					}
				}
			}
			
			StringBuffer str = new StringBuffer();
			List<String> list = new ArrayList<String>();
			// Required projects that were not themselves selected are collected, sorted, and
			// listed one per line in the prompt.
			for (String key : projs.keySet()) {
				if ( ! names_selected.contains(key)) {
					list.add(key);
				}						
			}
			if (list.size() > 0) {
				Collections.sort(list);
				for (String item : list) {
					str.append(item);
					str.append("\n"); //$NON-NLS-1$
				}
				
				StringBuilder message = new StringBuilder();
				// The prompt wording depends on whether exactly one item or several were selected;
				// several items are listed by name.
				if (items.size() != 1) {
					StringBuilder selected_projects = new StringBuilder();
					for (IResource item : items) {
						selected_projects.append(item.getName());
						selected_projects.append("\n"); //$NON-NLS-1$
					}
					
					message.append(Messages.getMessage("confirm.add.other.projects.many.selected")); //$NON-NLS-1$
					message.append(Messages.getMessage("confirm.add.other.projects.many.list", selected_projects.toString())); //$NON-NLS-1$
				}
				else {
					message.append(Messages.getMessage("confirm.add.other.projects.one.selected", items.get(0).getName())); //$NON-NLS-1$
				}
				
				message.append(Messages.getMessage("confirm.add.other.projects", str.toString())); //$NON-NLS-1$
				boolean answer = MessageDialog.openQuestion(Activator.getDefault()
						.getWorkbench().getDisplay().getActiveShell(),
						EclipsePluginUtil.DIALOG_TITLE, message.toString());
				// Accepting adds every required but unselected project in HashMap iteration order;
				// declining keeps only the original selection.
				if (answer == true) {
					for (IJavaProject proj: projs.values()) {
						if ( ! names_selected.contains(proj.getProject().getName())) {
							try {
								items.add(proj.getProject());
							}
							catch (Exception e) {
								Activator.getDefault().handle(e);
							}
						}
					}
				}
			}
			
			return items;
		}

		return null;
	}
	
	/*
	 * Handles Java projects - it is recursive
	 */
	private void processProject(IProject proj, HashMap<String,IJavaProject> map) throws CoreException {
		
		if (proj ==null) {
			return;
		}
		
		// A required project without the Java nature was already recorded by its caller, but its
		// own requirements are not followed.
		if (!proj.hasNature(JavaCore.NATURE_ID)) {
			return;
		}
		
		IJavaProject java_proj= JavaCore.create(proj);

		String[] reqProjectNames = java_proj.getRequiredProjectNames();
		for (String requiredName : reqProjectNames) {
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(requiredName);
			// Checking the map before recursing visits each required project only once, which also
			// ends the recursion when projects require each other in a cycle.
			if ( ! map.containsKey(p.getName())) {
				map.put(p.getName(), JavaCore.create(p));

				processProject(p,map);
			}
		}
	}
}
