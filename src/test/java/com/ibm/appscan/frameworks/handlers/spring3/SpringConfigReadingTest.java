/*
 * Checks how the Spring configuration manager and the Spring 2.5 code adapter read a web
 * application's XML. The first two tests use a fixture application on the test class path, and the
 * others build small applications in a temporary folder through readConfig. The manager is built
 * from the web content root and the web.xml path, and findAndParseConfigFiles has to run before
 * any getter is read. The staged cases cover a newline-separated location list, a malformed file
 * among good ones, and a classpath: location named without a folder.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo.SpringBeanInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the Spring configuration of a small web application (web.xml, applicationContext.xml,
 * dispatcher-servlet.xml) the way the Spring 3 handler does before it needs the analysis engine.
 */
public class SpringConfigReadingTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/**
	 * The root is the parent of WEB-INF, two levels above web.xml; URL.getFile gives a usable path
	 * when the resource is a plain file rather than a jar entry.
	 */
	private final String m_webContentDir = new File(getClass().getResource("/spring3/webapp/WEB-INF/web.xml").getFile())
			.getParentFile().getParent();

	@Test
	public void readsWebXmlAndContextFiles() {
		SpringConfigManager manager = new SpringConfigManager(m_webContentDir,
				m_webContentDir + File.separator + "WEB-INF" + File.separator + "web.xml", new Properties());
		manager.findAndParseConfigFiles();

		assertTrue(manager.isSpringApp());
		// applicationContext.xml names the 3.1 mvc schema, dispatcher-servlet.xml the 3.0 beans schema
		assertEquals(3.1f, manager.getVersionNumber(), 0.0f);
		// Packages from both context files end up in one set, so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("com.example.shop.web", "com.example.shop.service")),
				manager.getAllAutoBeanDiscoverPackages());
		assertTrue(manager.isJSR303BeanValidatorEnabled());
		assertEquals("/shop/*", manager.getRootUrl());
	}

	@Test
	public void readsBeansAndMappingsOfTheServletContext() throws Exception {
		SpringConfigFileInfo info = Spring25HandlerCodeAdapter.parseConfigForServlet("dispatcher", m_webContentDir);
		Map<String, SpringBeanInfo> beans = new HashMap<String, SpringBeanInfo>();
		for (SpringBeanInfo bean : info.getAllBeanInfo()) {
			beans.put(bean.getId(), bean);
		}

		SpringBeanInfo viewResolver = beans.get("viewResolver");
		assertEquals("org.springframework.web.servlet.view.InternalResourceViewResolver", viewResolver.getClassAttr());
		assertEquals("/WEB-INF/jsp/", viewResolver.getProperties().get("prefix"));
		assertEquals(".jsp", viewResolver.getProperties().get("suffix"));

		// Map entries of a property come back flattened as mappings[key]; here each key is a URL
		// and each value a controller bean name.
		Map<String, String> mappings = beans.get("urlMapping").getProperties();
		assertEquals("cartController", mappings.get("mappings[/cart.htm]"));
		assertEquals("checkoutController", mappings.get("mappings[/checkout.htm]"));

		SpringBeanInfo cart = beans.get("cartController");
		// getNames holds the bean's other names without its id cartController: a URL and basket.
		assertEquals(new HashSet<String>(Arrays.asList("/cart.htm", "basket")), cart.getNames());
		assertEquals("catalog", cart.getProperties().get("catalog"));
		assertTrue(cart.getFilePosInfo().toString().matches(".*dispatcher-servlet.xml:23:\\d+"));

		// Reads the servlet's context location init parameter straight from web.xml.
		assertEquals("/WEB-INF/dispatcher-servlet.xml", new Spring25HandlerCodeAdapter().getInitParamsForServletName(
				m_webContentDir + File.separator + "WEB-INF" + File.separator + "web.xml", "dispatcher", "CONTEXTCONFIGLOCATION"));
	}

	@Test
	public void readsEachFileOfALocationListOnSeparateLines() throws Exception {
		// The locations are split on a newline followed by tabs, as an indented param-value has
		// them.
		assertEquals(new HashSet<String>(Arrays.asList("pkg.a", "pkg.b")),
				readConfig("/WEB-INF/a.xml\n\t\t/WEB-INF/b.xml").getAllAutoBeanDiscoverPackages());
	}

	@Test
	public void readsTheOtherFilesWhenOneIsMalformed() throws Exception {
		// broken.xml, an unclosed beans element, comes first, and a.xml after it is still read.
		assertEquals(new HashSet<String>(Arrays.asList("pkg.a")),
				readConfig("/WEB-INF/broken.xml,/WEB-INF/a.xml").getAllAutoBeanDiscoverPackages());
	}

	@Test
	public void findsAClasspathFileNamedWithoutFolder() throws Exception {
		// c.xml lies in classes/ beside app_staging, not under WEB-INF, and is found from the bare
		// name.
		assertEquals(new HashSet<String>(Arrays.asList("pkg.c")), readConfig("classpath:c.xml").getAllAutoBeanDiscoverPackages());
	}

	/**
	 * Writes a staged web application whose web.xml names the given context config location, and
	 * reads its configuration.
	 */
	private SpringConfigManager readConfig(String contextConfigLocation) throws Exception {
		// TemporaryFolder.newFolder fails if app_staging already exists, so each test can call
		// this once.
		File webContent = m_temp.newFolder("app_staging");
		write(new File(webContent, "WEB-INF/web.xml"), "<web-app><context-param><param-name>contextConfigLocation</param-name>"
				+ "<param-value>" + contextConfigLocation + "</param-value></context-param>"
				+ "<servlet><servlet-name>app</servlet-name><servlet-class>org.springframework.web.servlet.DispatcherServlet</servlet-class></servlet>"
				+ "</web-app>");
		write(new File(webContent, "WEB-INF/a.xml"), "<beans><component-scan base-package=\"pkg.a\"/></beans>");
		write(new File(webContent, "WEB-INF/b.xml"), "<beans><component-scan base-package=\"pkg.b\"/></beans>");
		write(new File(webContent, "WEB-INF/broken.xml"), "<beans>");
		write(new File(m_temp.getRoot(), "classes/c.xml"), "<beans><component-scan base-package=\"pkg.c\"/></beans>");
		SpringConfigManager manager = new SpringConfigManager(webContent.getPath(),
				webContent.getPath() + File.separator + "WEB-INF" + File.separator + "web.xml", new Properties());
		manager.findAndParseConfigFiles();
		return manager;
	}

	private static void write(File file, String text) throws Exception {
		// Files.write does not create parent folders, so WEB-INF and classes/ are made first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
