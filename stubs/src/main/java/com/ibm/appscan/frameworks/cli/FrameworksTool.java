// Stand-in for the framework tool of the framework-modelling engine (not to be had), the program
// that prepare runs on wafl_framework.xml: it loads the framework handlers from the handler jar
// folder, runs each applicable one on the application and writes the WAFL file of what they model.
package com.ibm.appscan.frameworks.cli;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FHandler;
import com.ibm.appscan.frameworks.highlevelapi.Global;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.wala.classLoader.IClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The framework tool: {@code FrameworksTool <wafl_framework.xml>}.
 * <p>
 * The input's root {@code FrameworkInput} has a {@code type} ("Java", "DotNet") and holds
 * {@code WaflFile} (the output), {@code HandlerJarDir}, {@code WebContentRoot}, optionally
 * {@code WalaScopeFile} and {@code Options/Property name= value=} elements. A Java application's
 * classes are the scope file's Application classFile entries, else the class files under the web
 * content root; its Primordial and Extension entries are the library class path. Other types get
 * no classes (no reader of .NET assemblies is here).
 * <p>
 * The WAFL's root {@code wafl} holds one {@code method} element per synthetic method (signature,
 * entrypoint, its statements) and one {@code global} element per global (name, type,
 * perEntrypoint); each names the application classes it involves in {@code class} elements.
 */
public class FrameworksTool implements F4FActions {
	private final Map<HighLevelSyntheticMethod, Boolean> m_methods = new LinkedHashMap<HighLevelSyntheticMethod, Boolean>();
	private final Map<String, String[]> m_globals = new LinkedHashMap<String, String[]>();

	/**
	 * @param args the path of wafl_framework.xml
	 * @throws Exception if the input cannot be read, a handler cannot be loaded or fails, or the
	 *             WAFL cannot be written
	 */
	public static void main(String[] args) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document input = factory.newDocumentBuilder().parse(new File(args[0]));
		String type = input.getDocumentElement().getAttribute("type"); //$NON-NLS-1$
		String scope = text(input, "WalaScopeFile"); //$NON-NLS-1$
		Properties options = new Properties();
		NodeList properties = input.getElementsByTagNameNS("*", "Property"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			options.setProperty(property.getAttribute("name"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		FrameworksInput fwInput = new FrameworksInput(type,
				new FrameworksInput.FileLocs(text(input, "WebContentRoot"), scope == null ? "" : scope), options); //$NON-NLS-1$ //$NON-NLS-2$

		ClassFileApp app = "Java".equalsIgnoreCase(type) ? readJavaApp(fwInput) //$NON-NLS-1$
				: new ClassFileApp(Collections.<File>emptyList(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(type + " application: " + app.getAllApplicationClasses().size() + " classes"); //$NON-NLS-1$ //$NON-NLS-2$

		FrameworksTool actions = new FrameworksTool();
		for (F4FHandler handler : loadHandlers(new File(text(input, "HandlerJarDir")))) { //$NON-NLS-1$
			handler.setFrameworksInput(fwInput);
			boolean applicable = handler.isApplicable();
			System.out.println(handler.getClass().getName() + (applicable ? ": applicable" : ": not applicable")); //$NON-NLS-1$ //$NON-NLS-2$
			if (applicable) {
				handler.handleApp(app, actions);
			}
		}
		File wafl = new File(text(input, "WaflFile")); //$NON-NLS-1$
		actions.write(wafl, app);
		System.out.println(actions.m_methods.size() + " synthetic methods, " + actions.m_globals.size() + " globals: " + wafl); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String text(Document document, String localName) {
		NodeList nodes = document.getElementsByTagNameNS("*", localName); //$NON-NLS-1$
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static ClassFileApp readJavaApp(FrameworksInput fwInput) throws IOException {
		List<File> classFiles = new ArrayList<File>();
		Map<String, List<String>> libraries = new HashMap<String, List<String>>();
		File scope = new File(fwInput.getFileLocs().getScopeFileName());
		if (scope.isFile()) {
			// lines read "loader,language,kind,path"
			for (String line : Files.readAllLines(scope.toPath())) {
				String[] parts = line.split(",", 4); //$NON-NLS-1$
				if (parts.length < 4) {
					continue;
				}
				// Only classFile entries give application classes, so Application jarFile and
				// binaryDir entries are dropped. Library entries of every kind, stdlib included,
				// are joined onto a class path as literal paths, and only the Primordial and
				// Extension ones are ever used. WALA's own scope-file reader, by contrast, loads
				// application jars and directories and reads stdlib as the running JDK's
				// libraries.
				if (parts[0].equals("Application") && parts[2].equals("classFile")) { //$NON-NLS-1$ //$NON-NLS-2$
					classFiles.add(new File(parts[3]));
				} else if (!parts[0].equals("Application")) { //$NON-NLS-1$
					libraries.computeIfAbsent(parts[0], k -> new ArrayList<String>()).add(parts[3]);
				}
			}
		}
		if (classFiles.isEmpty()) {
			try (Stream<Path> files = Files.walk(new File(fwInput.getFileLocs().getWebContentDir()).toPath())) {
				classFiles = files.filter(p -> p.toString().endsWith(".class")).map(Path::toFile).sorted() //$NON-NLS-1$
						.collect(Collectors.toList());
			}
		}
		return new ClassFileApp(classFiles, String.join(File.pathSeparator, libraries.getOrDefault("Primordial", Collections.emptyList())), //$NON-NLS-1$
				String.join(File.pathSeparator, libraries.getOrDefault("Extension", Collections.emptyList()))); //$NON-NLS-1$
	}

	/**
	 * @param dir the handler jar folder
	 * @return a new instance of each concrete F4FHandler class of its jars
	 */
	private static List<F4FHandler> loadHandlers(File dir) throws Exception {
		File[] jars = dir.listFiles((d, name) -> name.endsWith(".jar")); //$NON-NLS-1$
		if (jars == null) {
			throw new FileNotFoundException(dir.getPath());
		}
		Arrays.sort(jars);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		URLClassLoader loader = new URLClassLoader(urls, FrameworksTool.class.getClassLoader());
		List<F4FHandler> handlers = new ArrayList<F4FHandler>();
		for (File jar : jars) {
			try (JarFile jarFile = new JarFile(jar)) {
				for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
					String name = entries.nextElement().getName();
					if (name.endsWith(".class") && !name.endsWith("module-info.class")) { //$NON-NLS-1$ //$NON-NLS-2$
						Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
						if (F4FHandler.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
							handlers.add((F4FHandler) c.getDeclaredConstructor().newInstance());
						}
					}
				}
			}
		}
		return handlers;
	}

	@Override
	public void addHighLevelSyntheticMethod(HighLevelSyntheticMethod method) {
		addHighLevelSyntheticMethod(method, true);
	}

	@Override
	public void addHighLevelSyntheticMethod(HighLevelSyntheticMethod method, boolean isEntrypoint) {
		m_methods.put(method, isEntrypoint);
	}

	@Override
	public Global createGlobal(String name, IClass type, boolean perEntrypoint) {
		return createGlobal(name, F4FActionProcessor.getVDBTypeName(type), perEntrypoint);
	}

	@Override
	public Global createGlobal(String name, String vdbType, boolean perEntrypoint) {
		m_globals.put(name, new String[] { vdbType, Boolean.toString(perEntrypoint) });
		return new Global(name);
	}

	private void write(File wafl, ClassFileApp app) throws Exception {
		Set<String> classNames = new TreeSet<String>();
		for (IClass c : app.getAllApplicationClasses()) {
			classNames.add(F4FActionProcessor.getVDBTypeName(c));
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("wafl"); //$NON-NLS-1$
		doc.appendChild(root);
		for (Map.Entry<HighLevelSyntheticMethod, Boolean> method : m_methods.entrySet()) {
			String signature = method.getKey().getVdbSignature();
			Element element = addElement(root, "method", method.getKey().toString(), classNames); //$NON-NLS-1$
			element.setAttribute("signature", signature); //$NON-NLS-1$
			element.setAttribute("entrypoint", method.getValue().toString()); //$NON-NLS-1$
			// toString() is the signature, a space, then the statements
			element.appendChild(doc.createElement("statements")).setTextContent(method.getKey().toString().substring(signature.length() + 1)); //$NON-NLS-1$
		}
		for (Map.Entry<String, String[]> global : m_globals.entrySet()) {
			Element element = addElement(root, "global", global.getValue()[0], classNames); //$NON-NLS-1$
			element.setAttribute("name", global.getKey()); //$NON-NLS-1$
			element.setAttribute("type", global.getValue()[0]); //$NON-NLS-1$
			element.setAttribute("perEntrypoint", global.getValue()[1]); //$NON-NLS-1$
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.transform(new DOMSource(doc), new StreamResult(wafl));
	}

	/**
	 * Adds an element with a class child for each application class that the text names (a
	 * dotted name, or a dotted name followed by a member, such as "a.B.m(...)").
	 */
	private static Element addElement(Element root, String name, String text, Set<String> classNames) {
		Element element = (Element) root.appendChild(root.getOwnerDocument().createElement(name));
		Set<String> found = new TreeSet<String>();
		for (String token : text.split("[^\\w$.]+")) { //$NON-NLS-1$
			for (int end = token.length(); end > 0; end = token.lastIndexOf('.', end - 1)) {
				if (classNames.contains(token.substring(0, end))) {
					found.add(token.substring(0, end));
					break;
				}
			}
		}
		for (String c : found) {
			element.appendChild(root.getOwnerDocument().createElement("class")).setTextContent(c); //$NON-NLS-1$
		}
		return element;
	}
}
