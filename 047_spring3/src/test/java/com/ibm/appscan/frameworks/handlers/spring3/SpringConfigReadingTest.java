package com.ibm.appscan.frameworks.handlers.spring3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo.SpringBeanInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * Reads the Spring configuration of a small web application (web.xml, applicationContext.xml,
 * dispatcher-servlet.xml) the way the Spring 3 handler does before it needs the analysis engine.
 */
public class SpringConfigReadingTest {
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

		Map<String, String> mappings = beans.get("urlMapping").getProperties();
		assertEquals("cartController", mappings.get("mappings[/cart.htm]"));
		assertEquals("checkoutController", mappings.get("mappings[/checkout.htm]"));

		SpringBeanInfo cart = beans.get("cartController");
		assertEquals(new HashSet<String>(Arrays.asList("/cart.htm", "basket")), cart.getNames());
		assertEquals("catalog", cart.getProperties().get("catalog"));
		assertTrue(cart.getFilePosInfo().toString().matches(".*dispatcher-servlet.xml:23:\\d+"));

		assertEquals("/WEB-INF/dispatcher-servlet.xml", new Spring25HandlerCodeAdapter().getInitParamsForServletName(
				m_webContentDir + File.separator + "WEB-INF" + File.separator + "web.xml", "dispatcher", "CONTEXTCONFIGLOCATION"));
	}
}
