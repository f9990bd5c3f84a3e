// Stands in for the application server that runs the local web apps (server "SAServer" at
// localhost:9118, started and stopped by wlp/bin/server): embedded Jetty with Jersey. It does the
// container's part: the @WebServlet, @WebFilter and @WebListener classes and the JAX-RS
// applications (@ApplicationPath) of each web app's packages, JSON entity providers, static files,
// and the EJB singletons with their timers and @EJB injection (EjbContainer).
package stubs.wlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * One server, set up from the {@code server.properties} file of its folder
 * ({@code wlp/usr/servers/<name>/}):
 * <pre>
 * host=localhost
 * http.port=9118                       (the system property http.port wins)
 * ejb.packages=com.example.ejb         (where the @Singleton beans are)
 * apps=First Second                    (each is served at /First, /Second)
 * app.First.packages=com.example.first (where its annotated classes are, sub-packages included)
 * </pre>
 * The static files of an app (and its /WEB-INF/ files) are the class-path folder
 * {@code webapps/<app>/}.
 */
public class Launcher {

	private final String m_name;
	private final Server m_server;
	private final EjbContainer m_ejb = new EjbContainer();

	/**
	 * Runs the server of a folder until the process ends: {@code Launcher <server folder>}.
	 * @param args the server folder
	 * @throws Exception if the server cannot start
	 */
	public static void main(String[] args) throws Exception {
		Launcher launcher = start(new File(args[0]));
		Runtime.getRuntime().addShutdownHook(new Thread(launcher::stop));
		launcher.m_server.join();
	}

	/**
	 * Starts the server of a folder.
	 * @param serverDir the server folder, holding server.properties
	 * @return the running server
	 * @throws Exception if the server cannot start
	 */
	public static Launcher start(File serverDir) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(serverDir, "server.properties"))) { //$NON-NLS-1$
			settings.load(in);
		}
		Launcher launcher = new Launcher(serverDir.getName(), settings);
		launcher.m_server.start();
		System.out.println("Server " + launcher.m_name + " is ready at http://" + settings.getProperty("host", "localhost") + ':' + launcher.getPort()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return launcher;
	}

	private Launcher(String name, Properties settings) throws Exception {
		m_name = name;
		m_server = new Server();
		ServerConnector connector = new ServerConnector(m_server);
		connector.setHost(settings.getProperty("host", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$
		connector.setPort(Integer.parseInt(System.getProperty("http.port", settings.getProperty("http.port", "9118")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m_server.addConnector(connector);

		m_ejb.start(classes(settings.getProperty("ejb.packages", ""))); //$NON-NLS-1$ //$NON-NLS-2$

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (String app : settings.getProperty("apps", "").trim().split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!app.isEmpty())
				contexts.addHandler(webApp(app, classes(settings.getProperty("app." + app + ".packages", "")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		m_server.setHandler(contexts);
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return ((ServerConnector) m_server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Stops the web apps and the timers.
	 */
	public void stop() {
		try {
			m_server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_ejb.stop();
		System.out.println("Server " + m_name + " stopped."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ServletContextHandler webApp(String app, List<Class<?>> classes) throws ReflectiveOperationException {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath('/' + app);
		Resource base = Resource.newClassPathResource("/webapps/" + app); //$NON-NLS-1$
		if (base != null)
			context.setBaseResource(base);
		context.setWelcomeFiles(new String[] { "index.html" }); //$NON-NLS-1$
		context.setProtectedTargets(new String[] { "/WEB-INF", "/META-INF" }); //$NON-NLS-1$ //$NON-NLS-2$
		for (Class<?> c : classes) {
			WebListener listener = c.getAnnotation(WebListener.class);
			WebFilter filter = c.getAnnotation(WebFilter.class);
			WebServlet servlet = c.getAnnotation(WebServlet.class);
			ApplicationPath path = c.getAnnotation(ApplicationPath.class);
			if (listener != null) {
				context.addEventListener((EventListener) newComponent(c));
			}
			if (filter != null) {
				FilterHolder holder = new FilterHolder((Filter) newComponent(c));
				// Every filter is mapped for REQUEST dispatches only, and the annotation's
				// dispatcherTypes, initParams and asyncSupported are ignored in this stub, unlike
				// a Servlet container, which maps the filter for the dispatcher types the
				// annotation names and passes its init parameters to the FilterConfig.
				for (String pattern : patterns(filter.urlPatterns(), filter.value()))
					context.addFilter(holder, pattern, EnumSet.of(DispatcherType.REQUEST));
			}
			if (servlet != null) {
				// The initParams and asyncSupported of @WebServlet are not applied to the holder
				// in this stub, whereas a Servlet container hands the @WebInitParam values to the
				// servlet through its ServletConfig.
				ServletHolder holder = new ServletHolder(servlet.name().isEmpty() ? c.getName() : servlet.name(), (Servlet) newComponent(c));
				if (servlet.loadOnStartup() >= 0)
					holder.setInitOrder(servlet.loadOnStartup());
				for (String pattern : patterns(servlet.urlPatterns(), servlet.value()))
					context.addServlet(holder, pattern);
			}
			if (path != null && Application.class.isAssignableFrom(c)) {
				ResourceConfig config = ResourceConfig.forApplication((Application) newComponent(c));
				config.register(JacksonFeature.class);
				config.registerClasses(JSONProviders.classes());
				String prefix = path.value().startsWith("/") ? path.value() : '/' + path.value(); //$NON-NLS-1$
				context.addServlet(new ServletHolder(c.getName(), new ServletContainer(config)), prefix.replaceAll("/+$", "") + "/*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		ServletHolder files = new ServletHolder("default", DefaultServlet.class); //$NON-NLS-1$
		files.setInitParameter("dirAllowed", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		context.addServlet(files, "/"); //$NON-NLS-1$
		return context;
	}

	private Object newComponent(Class<?> c) throws ReflectiveOperationException {
		// Only the no-argument constructor runs before @EJB injection; no @PostConstruct method is
		// called here, unlike a Java EE container, which calls it on servlets, filters and
		// listeners after injection.
		Object component = c.getDeclaredConstructor().newInstance();
		m_ejb.inject(component);
		return component;
	}

	private static String[] patterns(String[] urlPatterns, String[] value) {
		return urlPatterns.length > 0 ? urlPatterns : value;
	}

	/**
	 * Finds the top-level classes of packages (and their sub-packages) on the class path, in name
	 * order.
	 * @param packages package names, separated by blanks or commas
	 */
	static List<Class<?>> classes(String packages) throws IOException, ClassNotFoundException {
		ClassLoader loader = Launcher.class.getClassLoader();
		TreeSet<String> names = new TreeSet<String>();
		for (String pkg : packages.trim().split("[\\s,]+")) { //$NON-NLS-1$
			if (pkg.isEmpty())
				continue;
			String dir = pkg.replace('.', '/');
			for (URL url : Collections.list(loader.getResources(dir))) {
				if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
					Path root;
					try {
						root = Paths.get(url.toURI());
					} catch (URISyntaxException e) {
						throw new IOException(e);
					}
					try (Stream<Path> files = Files.walk(root)) {
						files.map(p -> dir + '/' + root.relativize(p).toString().replace(File.separatorChar, '/')).forEach(n -> addClass(names, n));
					}
				} else if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
					Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
					while (entries.hasMoreElements()) {
						String n = entries.nextElement().getName();
						if (n.startsWith(dir + '/'))
							addClass(names, n);
					}
				}
			}
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names)
			classes.add(Class.forName(name, false, loader));
		return classes;
	}

	private static void addClass(TreeSet<String> names, String path) {
		if (path.endsWith(".class") && path.indexOf('$') < 0) //$NON-NLS-1$
			names.add(path.substring(0, path.length() - 6).replace('/', '.'));
	}
}
