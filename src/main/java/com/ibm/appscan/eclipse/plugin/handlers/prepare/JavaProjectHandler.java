package com.ibm.appscan.eclipse.plugin.handlers.prepare;

import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.common.eclipse.providers.EclipseProvider;
import com.ibm.appscan.eclipse.plugin.targets.EclipseJEETarget;
import com.ibm.appscan.eclipse.plugin.targets.EclipseJavaTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * Determines if the specified Java Project is supported for analysis and
 * returns a List containing any supported targets.
 * 
 * 
 */
public class JavaProjectHandler implements IPrepareHandler {

	private IProject m_project;
	private List<ISASTTarget> m_targets = null;

	/**
	 * 
	 * @param proj
	 *            the project being analyzed
	 */
	public JavaProjectHandler(IProject proj) {
		m_project = proj;
	}

	/**
	 * Return a list containing all supported targets for the specified item.
	 * 
	 * @return the list of targets if this is not a java project an empty List
	 *         is returned
	 */
	public List<ISASTTarget> getTargets() {
		// Targets are computed once and cached, so later calls return the same list, even when it
		// is empty because the project has no reader.
		if (m_targets == null) {
			m_targets = new ArrayList<ISASTTarget>();
			EclipseProvider provider = new EclipseProvider(
					new String[] { m_project.getName() });
			if (provider.getReader() != null) {
				provider.read();
				Properties props = provider.getProperties();
				String target = props
						.getProperty("output_dir"); //$NON-NLS-1$
				// Output and web root settings are removed so the targets get only the remaining
				// properties; both targets share this same Properties object.
				props.remove("output_dir"); //$NON-NLS-1$
				String web_root = props
						.getProperty("web_content"); //$NON-NLS-1$
				props.remove("web_content"); //$NON-NLS-1$
				if (web_root != null && !web_root.trim().equals("")) { //$NON-NLS-1$
					m_targets.add(new EclipseJEETarget(
							new File(web_root), props));
					if (target != null) {
						String targetPath = new File(
								target).getAbsolutePath();
						String webPath = new File(
								web_root).getAbsolutePath();
						// The Java target is skipped when the output path contains the web root
						// path, e.g. output /p/WebContent/WEB-INF/classes under web root
						// /p/WebContent, so only the JEE target is added.
						if (!targetPath.contains(webPath))
							m_targets.add(new EclipseJavaTarget(new File(
									target), props));
					}
				} else if (target != null && !target.trim().equals("")) { //$NON-NLS-1$
					m_targets.add(new EclipseJavaTarget(new File(target),
							props));
				}
			}
		}
		return m_targets;
	}
}
