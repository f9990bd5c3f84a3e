// Stand-in for com.ibm.appscan.frameworks.analyzers.spring.SpringFrameworkHandler of the
// framework-modelling engine (not to be had): finds the Spring context files a web.xml configures.
package com.ibm.appscan.frameworks.analyzers.spring;

import com.ibm.appscan.frameworks.parsers.deploymentDescriptorParser.DOMBasedDeploymentDescriptorInfo;
import com.ibm.wala.util.collections.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The Spring 2.5 way to find context files.
 */
public class SpringFrameworkHandler {

	/**
	 * Reads the root context (the contextConfigLocation context parameter, else
	 * /WEB-INF/applicationContext.xml) and the context of each DispatcherServlet (its
	 * contextConfigLocation init parameter, else /WEB-INF/&lt;servlet name&gt;-servlet.xml).
	 * Locations are separated by commas, semicolons or white space, are relative to the web
	 * content root, and are skipped when the file does not exist.
	 * @param ddInfo the web.xml
	 * @param webContentDir the web content root
	 * @return the parsed context files, root context first
	 * @throws IOException if a context file cannot be read
	 * @throws SAXException if a context file is not well-formed XML
	 */
	public List<SpringConfigFileInfo> getContextConfigFileInfo(DOMBasedDeploymentDescriptorInfo ddInfo, String webContentDir)
			throws IOException, SAXException {
		List<String> locations = new ArrayList<String>();
		String rootLocations = ddInfo.getContextParamValue("contextConfigLocation"); //$NON-NLS-1$
		addLocations(locations, rootLocations != null ? rootLocations : "/WEB-INF/applicationContext.xml"); //$NON-NLS-1$
		for (String servlet : ddInfo.getServletNamesForServletClass("org.springframework.web.servlet.DispatcherServlet")) { //$NON-NLS-1$
			String servletLocations = "/WEB-INF/" + servlet + "-servlet.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			for (Pair<String, String> param : ddInfo.getInitParamsForServletName(servlet)) {
				if ("contextConfigLocation".equals(param.fst)) { //$NON-NLS-1$
					servletLocations = param.snd;
				}
			}
			addLocations(locations, servletLocations);
		}
		List<SpringConfigFileInfo> result = new ArrayList<SpringConfigFileInfo>();
		for (String location : locations) {
			// Each location is taken as a literal path under the web content root, so "classpath:"
			// prefixes and wildcard patterns, which Spring resolves, name no file here and are
			// silently skipped.
			File file = new File(webContentDir, location);
			if (file.isFile()) {
				result.add(SpringConfigFileInfo.make(file.getPath()));
			}
		}
		return result;
	}

	private static void addLocations(List<String> locations, String value) {
		for (String location : value.trim().split("[,;\\s]+")) { //$NON-NLS-1$
			if (!location.isEmpty()) {
				locations.add(location);
			}
		}
	}
}
