package com.ibm.appscan.common.eclipse.handlers;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class JavaProjectHandler extends ProjectHandler {

	private IJavaProject m_javaProject;

	/**
	 * Obtain a new handler for a java project.
	 * 
	 * @param projectName
	 *            The name of the java project.
	 */
	public JavaProjectHandler(String projectName) {
		super(projectName);
		// The handle is created without checking that a project of this name exists or has a Java
		// nature.
		m_javaProject = JavaCore.create(m_root).getJavaProject(projectName);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method returns the IJavaProject's output location resolved against the workspace root.
	 */
	@Override
	public String getOutputDir() throws JavaModelException {
		return getOutputDir(m_javaProject);
	}

	private String getOutputDir(IJavaProject project) throws JavaModelException {
		IResource output = project.getOutputLocation().segmentCount() == 1 ? m_root.getProject(project.getOutputLocation().lastSegment()) : m_root.getFolder(project.getOutputLocation());
		return output.getLocation().toOSString();
	}

	/**
	 * Get the source root directories of this java project. This includes all directories of type {@link org.eclipse.jdt.core.IClasspathEntry#CPE_SOURCE CPE_SOURCE}.
	 * 
	 * @return A string containing all source root directories delimited by a semicolon.
	 * @throws JavaModelException
	 */
	@Override
	public String getSourceRoots() throws JavaModelException {
		String srcRoots = ""; //$NON-NLS-1$
		// Passing false makes unresolvable variables or containers throw rather than be silently
		// skipped.
		for (IClasspathEntry entry : m_javaProject.getResolvedClasspath(false)) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				IResource srcRoot = entry.getPath().segmentCount() == 1 ? m_root.getProject(entry.getPath().lastSegment()) : m_root.getFolder(entry.getPath());
				srcRoots += srcRoot.getLocation().toOSString() + ";"; //$NON-NLS-1$
			}
		}
		// Drops the trailing separator; with no source entries the result is an empty string.
		if (srcRoots.endsWith(";")) { //$NON-NLS-1$
			srcRoots = srcRoots.substring(0, srcRoots.length() - 1);
		}
		return srcRoots;
	}

	/**
	 * Get the classpath of the java project.
	 * 
	 * @return A string containing all classpath entries delimited with the OS path separator. Does not include the JRE_CONTAINER or JUNIT_CONTAINER.
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	public String getClasspath() throws JavaModelException, CoreException {

		String classpath = ""; //$NON-NLS-1$
		Set<String> entries = getClasspathEntries(m_javaProject.getRawClasspath(), true);

		for (String entry : entries) {
			classpath += entry + File.pathSeparator;
		}

		// The project's default output folder always comes last, so the result always ends with a
		// path separator.
		classpath += getOutputDir() + File.pathSeparator;

		return classpath;
	}

	private Set<String> getClasspathEntries(IClasspathEntry[] entries, boolean processProjects) throws JavaModelException, CoreException {

		// Keeps first-seen order and drops duplicates, such as a library shared with a dependent
		// project.
		Set<String> classpath = new LinkedHashSet<String>();

		for (IClasspathEntry entry : entries) {
			switch (entry.getEntryKind()) {
				case IClasspathEntry.CPE_LIBRARY:
					// A path missing on disk is taken as workspace-relative; if no workspace
					// member matches, the entry is dropped.
					if (!entry.getPath().toFile().exists()) {
						// Not a file system path; resolve it as a workspace resource
						IResource resource = m_root.findMember(entry.getPath());
						if (resource != null) {
							classpath.add(resource.getLocation().toOSString());
						}
					} else {
						classpath.add(entry.getPath().toOSString());
					}
					break;
				case IClasspathEntry.CPE_PROJECT:
					// Dependent projects are expanded with processProjects false, so only one
					// level of project references is followed, and their containers and further
					// projects are skipped. This also stops cyclic project references from
					// recursing forever.
					if (processProjects) {
						IJavaProject project = JavaCore.create(m_root).getJavaProject(entry.getPath().lastSegment());
						if (project != null) {
							// Opened because a referenced project may still be closed.
							project.open(null);
							classpath.add(getOutputDir(project));
							classpath.addAll(getClasspathEntries(project.getRawClasspath(), false));
						}
					}
					break;
				case IClasspathEntry.CPE_SOURCE:
					// Only source folders with their own output folder are added here; the default
					// output folder is added separately.
					if (entry.getOutputLocation() != null) {
						classpath.add(m_root.getFolder(entry.getOutputLocation()).getLocation().toOSString());
					}
					break;
				case IClasspathEntry.CPE_VARIABLE:
					IClasspathEntry resolvedEntry = JavaCore.getResolvedClasspathEntry(entry);
					if (resolvedEntry != null) {
						classpath.add(resolvedEntry.getPath().toOSString());
					}
					break;
				case IClasspathEntry.CPE_CONTAINER:
					if (processProjects) {
						// Containers are always resolved against this project, even while
						// recursing.
						IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), m_javaProject);
						// JRE and JUnit containers are excluded by matching a substring of the
						// container path.
						if (container != null && !container.getPath().toString().contains("JRE_CONTAINER") && !container.getPath().toString().contains("JUNIT_CONTAINER")) { //$NON-NLS-1$ //$NON-NLS-2$
							classpath.addAll(getClasspathEntries(container.getClasspathEntries(), true));
						}
					}
					break;
			}
		}

		return classpath;
	}

	/**
	 * @return The JDK associated with this java project.
	 * @throws CoreException
	 */
	public String getJDK() throws CoreException {
		
		IVMInstall vmInstall = JavaRuntime.getVMInstall(m_javaProject);
		
		if (vmInstall != null && vmInstall.getInstallLocation() != null) {
			return vmInstall.getInstallLocation().getAbsolutePath();	
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * @return The location of the project's web content root folder, or an empty string if there is none.
	 */
	public String getWebContent() {
		String referencePathString = ""; //$NON-NLS-1$
		
		// WST component APIs are used only when that bundle is installed; otherwise the result is
		// an empty string.
		if (Platform.getBundle("org.eclipse.wst.common.modulecore") != null) { //$NON-NLS-1$
			IVirtualComponent comp = ComponentCore.createComponent(m_javaProject.getProject());
			
			if (comp != null && comp.exists()) {
				referencePathString = comp.getRootFolder().getUnderlyingFolder().getLocation().toOSString();
			}
		}
		
		return referencePathString;
	}
}
