/*
 * Walks the Views folder under the web content root and turns each view file's path into the name
 * of its compiled class. Only classes the application actually contains are kept. findViews fills
 * a lowercase map keyed by folder and view name, which getViewByName reads, so until findViews has
 * run every lookup returns null.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.util.collections.HashMapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Finds the compiled view classes of the view files under &lt;web content root&gt;/Views. A Razor
 * view Views/Home/Index.cshtml compiles to class ASP._Page_Views_Home_Index_cshtml, a Web Forms
 * view Views/Home/Index.aspx to ASP.views_home_index_aspx.
 */
public class MvcViewFinder {
	private final FrameworksInput m_fwInput;
	private final F4FApp m_app;
	/** View classes by "controller folder/view name", lower case. */
	private final Map<String, IClass> m_views = HashMapFactory.make();

	/**
	 * @param fwInput the engine input
	 * @param app the application
	 */
	public MvcViewFinder(FrameworksInput fwInput, F4FApp app) {
		m_fwInput = fwInput;
		m_app = app;
	}

	/**
	 * Reads the view files and looks up their classes; files without a class are passed over.
	 */
	public void findViews() {
		File root = new File(m_fwInput.getFileLocs().getWebContentDir());
		File viewsDir = new File(root, "Views"); //$NON-NLS-1$
		// If the folder is missing, this is logged and the map stays empty.
		if (!viewsDir.isDirectory()) {
			TaintLogger.i().getLogger().info(Messages.getString("framework.missing.folder", viewsDir.getPath())); //$NON-NLS-1$
			return;
		}
		try (Stream<Path> files = Files.walk(viewsDir.toPath())) {
			for (Iterator<Path> it = files.iterator(); it.hasNext();) {
				Path file = it.next();
				String fileName = file.getFileName().toString();
				int dot = fileName.lastIndexOf('.');
				if (dot < 0) {
					continue;
				}
				String extension = fileName.substring(dot + 1).toLowerCase();
				// The path is relative to the root, not to Views, so it starts with "Views".
				// Separators and dots both become '_': Views/Home/Index.cshtml gives
				// Views_Home_Index_cshtml.
				String relative = root.toPath().relativize(file).toString().replace(File.separatorChar, '_').replace('.', '_');
				String className;
				if (extension.equals("cshtml") || extension.equals("vbhtml")) { //$NON-NLS-1$ //$NON-NLS-2$
					className = "ASP._Page_" + relative; //$NON-NLS-1$
				} else if (extension.equals("aspx") || extension.equals("ascx")) { //$NON-NLS-1$ //$NON-NLS-2$
					// Web Forms class names are fully lowercased, while Razor names keep their
					// case. Views/Home/Index.aspx gives ASP.views_home_index_aspx.
					className = "ASP." + relative.toLowerCase(); //$NON-NLS-1$
				} else {
					continue;
				}
				IClass viewClass = m_app.getIClass(className);
				if (viewClass != null) {
					// Only the immediate parent folder goes into the key, so
					// Views/Home/Index.cshtml is stored as home/index. A later file with the same
					// key, such as Index.aspx beside Index.cshtml, replaces the earlier class.
					String folder = file.getParent().getFileName().toString();
					m_views.put((folder + "/" + fileName.substring(0, dot)).toLowerCase(), viewClass); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			// An I/O error ends the walk, but views already found stay in the map.
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e))); //$NON-NLS-1$
		}
	}

	/**
	 * @param controllerName the controller's route name, such as "Home"
	 * @param viewName the view name
	 * @return the view's class from the controller's folder, else from the Shared folder, else null
	 */
	public IClass getViewByName(String controllerName, String viewName) {
		// Both sides are lowercased, so the lookup ignores case. The Shared folder is tried only
		// when the controller's own folder has no match.
		IClass view = m_views.get((controllerName + "/" + viewName).toLowerCase()); //$NON-NLS-1$
		return view != null ? view : m_views.get(("Shared/" + viewName).toLowerCase()); //$NON-NLS-1$
	}
}
