/*
 * Reads servlet deployment descriptors and locates Spring servlet configuration files. The
 * instance methods share a map from file name to parsed descriptor. Each one looks the file up in
 * the map, parses it with createDeploymentDescriptorInfo on a miss, stores the result even when it
 * is null, and then queries the descriptor. The static methods build a SpringConfigFileInfo for a
 * servlet, either from the conventional WEB-INF path or from its contextConfigLocation init
 * parameter, and return null when no such file exists.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.appscan.frameworks.parsers.deploymentDescriptorParser.DOMBasedDeploymentDescriptorInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

// reads deployment descriptor information through DOM parsing,
// caching the parsed descriptor per file name
public class Spring25HandlerCodeAdapter {
	/**
	 * Keyed by the exact file-name string callers pass, so two spellings of the same path are
	 * parsed and cached separately; null values are stored for files that failed to parse.
	 */
	private Map<String, DOMBasedDeploymentDescriptorInfo> file2DeploymentDescInfoMap;

	public Spring25HandlerCodeAdapter() {
		file2DeploymentDescInfoMap = HashMapFactory.make();
	}
	
	// parses the given file without checking that it exists;
	// returns null if parsing fails
	public static DOMBasedDeploymentDescriptorInfo createDeploymentDescriptorInfo(String fileName) {
		// IOException and SAXException are logged as warnings with their trace and fall through to
		// the null return; any other exception reaches the caller.
		try {
			TaintLogger.i().getLogger().info(
					Messages.getString("framework.examine", fileName));
			DOMBasedDeploymentDescriptorInfo descInfo = new DOMBasedDeploymentDescriptorInfo(
					fileName);
			return descInfo;
		} catch (IOException e) {
			TaintLogger.i().getLogger()
					.warn(Messages
							.getString(
									"framework.handler.exception",
									e.toString() + Messages.getTraceFromException(e)));
		} catch (SAXException e) {
			TaintLogger.i().getLogger()
					.warn(Messages
							.getString(
									"framework.handler.exception",
									e.toString() + Messages.getTraceFromException(e)));
		}
		return null;
	}
	
	/**
	 * Returns null when the file cannot be parsed; otherwise the named context parameter is looked
	 * up by the descriptor itself.
	 */
	public String getContextParamValue(String xmlConfigFileName, String contextParamName) {
		// assumed that xmlConfigFileName is the file name of Servlet Context
		// Config xml file
		DOMBasedDeploymentDescriptorInfo descInfo = file2DeploymentDescInfoMap
				.get(xmlConfigFileName);
		if (descInfo != null) {
			return descInfo.getContextParamValue(contextParamName);
		}
		descInfo = createDeploymentDescriptorInfo(xmlConfigFileName);
		file2DeploymentDescInfoMap.put(xmlConfigFileName, descInfo);
		if (descInfo == null) {
			return null;
		}
		return descInfo.getContextParamValue(contextParamName);
	}
	
	public String getInitParamsForServletName(String xmlConfigFileName,
			String servletName, String initParamName) {
		
		// Checked first because initParamName.equalsIgnoreCase is called below and would fail on a
		// null receiver.
		if(servletName == null || initParamName == null)
		{
			return null;
		}
		// assumed that xmlConfigFileName is the file name of Servlet Context
		// Config xml file
		DOMBasedDeploymentDescriptorInfo descInfo = file2DeploymentDescInfoMap
				.get(xmlConfigFileName);
		if (descInfo == null) {
			descInfo = createDeploymentDescriptorInfo(xmlConfigFileName);
			file2DeploymentDescInfoMap.put(xmlConfigFileName, descInfo);
		} 
		if (descInfo == null) {
			return null;
		}
		List<Pair<String, String>> initParamsList = descInfo.getInitParamsForServletName(servletName);
		// Names are compared ignoring case and the first match in list order wins; e.g.
		// [("ContextConfigLocation","a.xml"), ("contextConfigLocation","b.xml")] queried with
		// "contextconfiglocation" returns "a.xml".
		for(Pair<String,String> initParam : initParamsList)
		{
			if(initParamName.equalsIgnoreCase(initParam.fst))
			{
				return initParam.snd;
			}
		}
		return null;
	}
	

	public Set<String> getServletNames(String xmlConfigFileName) {
		DOMBasedDeploymentDescriptorInfo descInfo = file2DeploymentDescInfoMap
				.get(xmlConfigFileName);
		if (descInfo != null) {
			return descInfo.getServletNames();
		}
		descInfo = createDeploymentDescriptorInfo(xmlConfigFileName);
			file2DeploymentDescInfoMap.put(xmlConfigFileName, descInfo);
		if (descInfo == null) {
			// An empty set instead of null lets callers iterate the result without a null check.
			return Collections.emptySet();
		}
		return descInfo.getServletNames();
	}
	
	/**
	 * Finds servlets declared with the DispatcherServlet class and returns the first non-null URL
	 * mapping, scanning servlet names in the collection's iteration order and each servlet's
	 * mappings in list order. Any exception raised inside the body is logged and turned into a
	 * null result.
	 */
	public String getRootUrl(String xmlConfigFileName) {
		try {
			DOMBasedDeploymentDescriptorInfo descInfo = file2DeploymentDescInfoMap
					.get(xmlConfigFileName);
			if (descInfo == null) {
				descInfo = createDeploymentDescriptorInfo(xmlConfigFileName);
				file2DeploymentDescInfoMap.put(xmlConfigFileName, descInfo);
			} 
	
			Collection<String> servletNames = descInfo.getServletNamesForServletClass("org.springframework.web.servlet.DispatcherServlet");
			if(servletNames == null || servletNames.isEmpty())
			{
				return null;
			}
			Map<String, List<String>> theMap = descInfo.getServletMappings();
			for(String servletName: servletNames)
			{
				List<String> mappings = theMap.get(servletName);
				if(mappings!= null)
				{
					for(String mapping: mappings)
					{
						if(mapping != null)
						{
							// return the first non-null mapping
							return mapping;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			TaintLogger.i().getLogger()
			.warn(Messages
					.getString(
							"framework.handler.exception",
							e.toString() + Messages.getTraceFromException(e)));
			return null;
		}
	}
	
	public static SpringConfigFileInfo parseConfigForServlet(String servletName, String webContentDir) throws IOException, SAXException
	{
		// E.g. servletName "app" and webContentDir "/web" give "/web/WEB-INF/app-servlet.xml"
		// where the separator is '/'.
		String filePath = webContentDir + File.separatorChar + "WEB-INF" + File.separatorChar + servletName + "-servlet.xml";
		// first check if the standard config is there
		File contextConfigFile = new File(filePath);
		if (contextConfigFile.exists()) {
			TaintLogger.i().getLogger()
			.info(Messages.getString("framework.examine", filePath));
			return SpringConfigFileInfo
					.make(filePath);
		}
		return null;
	}

	/**
	 * Scans the servlet's init parameters in order for the exact, case-sensitive name
	 * "contextConfigLocation", unlike the case-insensitive match in getInitParamsForServletName.
	 * It returns the first one whose value, appended to webContentDir, names an existing file, and
	 * skips matches whose file is absent. The value is treated as one relative path, so
	 * "WEB-INF/spring.xml" with "/web" becomes "/web/WEB-INF/spring.xml".
	 */
	public static SpringConfigFileInfo parseConfigParamsForServlet(DOMBasedDeploymentDescriptorInfo ddInfo, String servletName, 
			String webContentDir) throws IOException, SAXException {
		List<Pair<String, String>> initParamsServlet = ddInfo
		.getInitParamsForServletName(servletName);
		for(int i = 0; i< initParamsServlet.size(); i++){
			if(initParamsServlet.get(i).fst.equals("contextConfigLocation")){
				String filePath = webContentDir + File.separator + initParamsServlet.get(i).snd;
				// first check if the configured file is there
				File contextConfigFile = new File(filePath);
				if (contextConfigFile.exists()) {
					return SpringConfigFileInfo
							.make(filePath);
				}
			}
		}
		return null;
	}
}
