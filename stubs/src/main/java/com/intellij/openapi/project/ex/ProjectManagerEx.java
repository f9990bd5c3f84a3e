// Stands in for the IntelliJ platform's com.intellij.openapi.project.ex.ProjectManagerEx (not served):
// loads a project from its directory-based files (.idea/modules.xml, .idea/misc.xml,
// .idea/libraries/*.xml and the modules' .iml files), as the IDE keeps them, and knows the open
// projects.
package com.intellij.openapi.project.ex;

import com.intellij.facet.FacetManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.CompilerProjectExtension;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads and opens projects.
 */
public class ProjectManagerEx {

	private static final ProjectManagerEx s_instance = new ProjectManagerEx();
	private List<Project> m_openProjects = new ArrayList<Project>();

	/**
	 * @return the project manager.
	 */
	public static ProjectManagerEx getInstanceEx() {
		return s_instance;
	}

	/**
	 * Reads the project in a directory that holds an .idea folder: its name (.idea/.name, else the
	 * directory name), compiler output and SDK (.idea/misc.xml), libraries (.idea/libraries) and
	 * modules (.idea/modules.xml and each module's .iml file). The project is counted as open.
	 * @param path the project directory.
	 * @return the project.
	 * @throws IOException if the project files cannot be read.
	 */
	public Project loadProject(String path) throws IOException {
		File dir = new File(path).getAbsoluteFile();
		File idea = new File(dir, ".idea"); //$NON-NLS-1$
		if (!idea.isDirectory())
			throw new IOException("Not a project directory (no .idea folder): " + dir); //$NON-NLS-1$
		File nameFile = new File(idea, ".name"); //$NON-NLS-1$
		String name = nameFile.isFile() ? new String(Files.readAllBytes(nameFile.toPath()), StandardCharsets.UTF_8).trim() : dir.getName();
		Project project = new Project(name, dir.getPath());
		// Only $PROJECT_DIR$, $USER_HOME$ and, per module, $MODULE_DIR$ are expanded here, whereas
		// IntelliJ also expands the path variables set in its settings.
		Map<String, String> macros = new HashMap<String, String>();
		macros.put("$PROJECT_DIR$", dir.getPath()); //$NON-NLS-1$
		macros.put("$USER_HOME$", System.getProperty("user.home")); //$NON-NLS-1$ //$NON-NLS-2$

		String projectSdk = null;
		File misc = new File(idea, "misc.xml"); //$NON-NLS-1$
		if (misc.isFile()) {
			Element manager = component(parse(misc), "ProjectRootManager"); //$NON-NLS-1$
			if (manager != null) {
				projectSdk = attribute(manager, "project-jdk-name"); //$NON-NLS-1$
				Element output = child(manager, "output"); //$NON-NLS-1$
				if (output != null)
					CompilerProjectExtension.getInstance(project).setCompilerOutputPath(toPath(output.getAttribute("url"), macros)); //$NON-NLS-1$
			}
		}

		LibraryTable projectLibraries = new LibraryTable();
		File[] libraryFiles = new File(idea, "libraries").listFiles((d, n) -> n.endsWith(".xml")); //$NON-NLS-1$ //$NON-NLS-2$
		if (libraryFiles != null) {
			java.util.Arrays.sort(libraryFiles);
			for (File file : libraryFiles) {
				NodeList libraries = parse(file).getElementsByTagName("library"); //$NON-NLS-1$
				for (int i = 0; i < libraries.getLength(); i++) {
					Element element = (Element) libraries.item(i);
					readLibrary(element, projectLibraries.createLibrary(element.getAttribute("name")), macros); //$NON-NLS-1$
				}
			}
		}

		File modulesFile = new File(idea, "modules.xml"); //$NON-NLS-1$
		List<Element> roots = new ArrayList<Element>();
		List<Module> modules = new ArrayList<Module>();
		if (modulesFile.isFile()) {
			NodeList list = parse(modulesFile).getElementsByTagName("module"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				String filePath = toPath(((Element) list.item(i)).getAttribute("filepath"), macros); //$NON-NLS-1$
				// A missing or unreadable module file aborts the whole load with IOException here,
				// whereas IntelliJ loads the other modules and reports the failed one.
				Document iml = parse(new File(filePath));
				Module module = ModuleManager.getInstance(project).newModule(filePath, iml.getDocumentElement().getAttribute("type")); //$NON-NLS-1$
				modules.add(module);
				roots.add(iml.getDocumentElement());
			}
		}
		for (int i = 0; i < modules.size(); i++)
			readModule(modules.get(i), roots.get(i), projectLibraries, projectSdk, macros);
		synchronized (this) {
			// Loading also counts the project as open in this stub, whereas in IntelliJ loading
			// and opening a project are separate steps.
			m_openProjects.add(project);
		}
		return project;
	}

	/**
	 * @return the open projects.
	 */
	public synchronized List<Project> getOpenProjects() {
		// A copied list is returned here, whereas IntelliJ's getOpenProjects gives an array.
		return new ArrayList<Project>(m_openProjects);
	}

	private void readModule(Module module, Element root, LibraryTable projectLibraries, String projectSdk, Map<String, String> macros) {
		Map<String, String> moduleMacros = new HashMap<String, String>(macros);
		moduleMacros.put("$MODULE_DIR$", new File(module.getModuleFilePath()).getAbsoluteFile().getParent()); //$NON-NLS-1$
		Element manager = component(root, "NewModuleRootManager"); //$NON-NLS-1$
		if (manager != null) {
			CompilerModuleExtension compiler = CompilerModuleExtension.getInstance(module);
			compiler.inheritCompilerOutputPath("true".equals(attribute(manager, "inherit-compiler-output"))); //$NON-NLS-1$ //$NON-NLS-2$
			Element output = child(manager, "output"); //$NON-NLS-1$
			if (output != null)
				compiler.setCompilerOutputPath(toPath(output.getAttribute("url"), moduleMacros)); //$NON-NLS-1$
			ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
			NodeList contents = manager.getElementsByTagName("content"); //$NON-NLS-1$
			for (int i = 0; i < contents.getLength(); i++) {
				Element content = (Element) contents.item(i);
				ContentEntry entry = model.addContentEntry(toFile(content.getAttribute("url"), moduleMacros)); //$NON-NLS-1$
				NodeList folders = content.getElementsByTagName("sourceFolder"); //$NON-NLS-1$
				for (int j = 0; j < folders.getLength(); j++) {
					Element folder = (Element) folders.item(j);
					// Only isTestSource is read, so a resource folder becomes a plain source root
					// and excludeFolder entries are skipped, whereas IntelliJ keeps both kinds.
					entry.addSourceFolder(toFile(folder.getAttribute("url"), moduleMacros), "true".equals(folder.getAttribute("isTestSource"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			NodeList entries = manager.getElementsByTagName("orderEntry"); //$NON-NLS-1$
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				String type = entry.getAttribute("type"); //$NON-NLS-1$
				if ("jdk".equals(type)) //$NON-NLS-1$
					model.setSdk(findSdk(entry.getAttribute("jdkName"))); //$NON-NLS-1$
				else if ("inheritedJdk".equals(type)) //$NON-NLS-1$
					model.setSdk(findSdk(projectSdk));
				else if ("library".equals(type)) { //$NON-NLS-1$
					// The entry's level attribute is ignored and only project libraries are
					// searched, so an application-level library is dropped, whereas IntelliJ finds
					// it among the IDE's global libraries.
					Library library = projectLibraries.getLibraryByName(entry.getAttribute("name")); //$NON-NLS-1$
					if (library != null)
						model.addLibraryEntry(library);
				} else if ("module-library".equals(type)) { //$NON-NLS-1$
					Element element = child(entry, "library"); //$NON-NLS-1$
					if (element != null)
						readLibrary(element, model.getModuleLibraryTable().createLibrary(attribute(element, "name")), moduleMacros); //$NON-NLS-1$
				} else if ("module".equals(type)) { //$NON-NLS-1$
					Module dependency = ModuleManager.getInstance(module.getProject()).findModuleByName(entry.getAttribute("module-name")); //$NON-NLS-1$
					if (dependency != null)
						model.addModuleOrderEntry(dependency);
				}
			}
			model.commit();
		}
		Element facets = component(root, "FacetManager"); //$NON-NLS-1$
		if (facets != null) {
			NodeList list = facets.getElementsByTagName("facet"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				Element facet = (Element) list.item(i);
				// Only type and name are kept here; the facet's configuration, which IntelliJ
				// reads, is ignored.
				FacetManager.getInstance(module).addFacet(facet.getAttribute("type"), facet.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private void readLibrary(Element element, Library library, Map<String, String> macros) {
		Library.ModifiableModel model = library.getModifiableModel();
		// Other root kinds such as JAVADOC, and jarDirectory entries, are skipped here, whereas
		// IntelliJ reads them as well.
		for (String kind : new String[] { "CLASSES", "SOURCES" }) { //$NON-NLS-1$ //$NON-NLS-2$
			Element roots = child(element, kind);
			if (roots == null)
				continue;
			NodeList list = roots.getElementsByTagName("root"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				VirtualFile root = toFile(((Element) list.item(i)).getAttribute("url"), macros); //$NON-NLS-1$
				if (root != null)
					model.addRoot(root, "CLASSES".equals(kind) ? OrderRootType.CLASSES : OrderRootType.SOURCES); //$NON-NLS-1$
			}
		}
		model.commit();
	}

	/**
	 * The SDK of a name: a JDK listed in <idea.config.path>/options/jdk.table.xml, else the JDK this
	 * program runs on when the name is its specification version ("17").
	 */
	private static Sdk findSdk(String name) {
		if (name == null || name.isEmpty())
			return null;
		String config = System.getProperty("idea.config.path"); //$NON-NLS-1$
		File table = config == null ? null : new File(config, "options/jdk.table.xml"); //$NON-NLS-1$
		if (table != null && table.isFile()) {
			try {
				NodeList jdks = parse(table).getElementsByTagName("jdk"); //$NON-NLS-1$
				for (int i = 0; i < jdks.getLength(); i++) {
					Element jdk = (Element) jdks.item(i);
					Element jdkName = child(jdk, "name"); //$NON-NLS-1$
					Element home = child(jdk, "homePath"); //$NON-NLS-1$
					if (jdkName != null && home != null && name.equals(jdkName.getAttribute("value"))) //$NON-NLS-1$
						return new Sdk(toPath(home.getAttribute("value"), new HashMap<String, String>())); //$NON-NLS-1$
				}
			} catch (IOException e) {
				// an unreadable table lists no JDK
			}
		}
		// This fallback to the running JDK belongs to this stub only; IntelliJ resolves an SDK
		// name through its JDK table alone.
		if (name.equals(System.getProperty("java.specification.version"))) //$NON-NLS-1$
			return new Sdk(new File(System.getProperty("java.home")).getAbsolutePath()); //$NON-NLS-1$
		return null;
	}

	private static String toPath(String url, Map<String, String> macros) {
		String path = url;
		for (Map.Entry<String, String> macro : macros.entrySet())
			path = path.replace(macro.getKey(), macro.getValue());
		if (path.startsWith("file://")) //$NON-NLS-1$
			path = path.substring(7);
		else if (path.startsWith("jar://")) //$NON-NLS-1$
			path = path.substring(6);
		return new File(path.endsWith("!/") ? path.substring(0, path.length() - 2) : path).getAbsolutePath(); //$NON-NLS-1$
	}

	private static VirtualFile toFile(String url, Map<String, String> macros) {
		String path = toPath(url, macros);
		if (url.startsWith("jar://")) //$NON-NLS-1$
			return JarFileSystem.getInstance().findLocalVirtualFileByPath(path);
		return LocalFileSystem.getInstance().findFileByIoFile(new File(path));
	}

	private static Document parse(File file) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new IOException("Cannot read " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Element component(Document document, String name) {
		return component(document.getDocumentElement(), name);
	}

	private static Element component(Element root, String name) {
		NodeList list = root.getElementsByTagName("component"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++)
			if (name.equals(((Element) list.item(i)).getAttribute("name"))) //$NON-NLS-1$
				return (Element) list.item(i);
		return null;
	}

	private static Element child(Element parent, String name) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
			if (list.item(i) instanceof Element && name.equals(list.item(i).getNodeName()))
				return (Element) list.item(i);
		return null;
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
