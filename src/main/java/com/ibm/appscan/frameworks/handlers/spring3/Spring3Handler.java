package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.analyzers.spring.SpringAppConfigInfo;
import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.appscan.frameworks.analyzers.spring.SpringFrameworkHandler;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.F4FHandler;
import com.ibm.appscan.frameworks.parsers.deploymentDescriptorParser.DOMBasedDeploymentDescriptorInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;

/**
 * Framework handler used to process Spring 3 applications.
 */
public class Spring3Handler extends F4FHandler {
	/*
	 * Data Members
	 */
	
	private SpringConfigManager configManager;
	private SpringFrameworkHandler spring25frameworkHandler;
	
	private static final Logger logger = TaintLogger.i().getLogger();
	static final public String SPRING_DISPATCH_SERVLET_CLASS = "org.springframework.web.servlet.DispatcherServlet";

	
	/**
	 * This method is executed after <code>isApplicable</code> returns <code>true</code>.
	 * This method handles all instrumentation required for Spring.
	 *
	 * @param app "F4FApp": The WALA application object.
	 * @param actions "F4FActions" object used for handling below level transactions.
	 * 
	 */
	@Override
	public void handleApp(F4FApp app, F4FActions actions) {
		
		logger.info(Messages.getString("framework.handler.running", "SPRING3", "handleApp()"));
		
		// Relies on isApplicable having created configManager. Without it the first access throws,
		// and the catch at the end logs it and skips every remaining step.
		try {
			
			// Read Spring Config Files (from web.xml) if the user provided it
			if (configManager.getWebXmlFile() != null && !configManager.getWebXmlFile().trim().isEmpty()) {
				configManager.findAndParseConfigFiles();
			}
			
			// Read All other Spring Config File from Web Content Dir.
			configManager.findAndParseConfigFiles(app);
			
			// The result of this check does not stop the processing
			if (!configManager.isSpringApp()) {
			}
			
			// Skip Spring versions below 3.0
			float springVersionNum = configManager.getVersionNumber();
			// Only a version in [0.0, 3.0) ends the run. A negative number, like any number of 3.0
			// or more, lets processing continue.
			if (springVersionNum < 3.0 && springVersionNum >= 0.0)
				return;
			
			String servletName;
			// Config is collected from three sources: servlets found through the app, servlets
			// declared in web.xml, and contextConfigLocation. Entries are not de-duplicated, so a
			// servlet found both ways is parsed and added twice.
			List<SpringConfigFileInfo> allConfigInfo = new ArrayList<SpringConfigFileInfo>();
			SpringConfigFileInfo configInfo = null;
			
			// For dynamic-configurations 
			Collection<String> dispatcherServlets = configManager.getDispatcherServletsThroughApp();
			Iterator<String> dispatcherServletsIterator = dispatcherServlets.iterator();
			while(dispatcherServletsIterator.hasNext()) {
				servletName = dispatcherServletsIterator.next();
				System.out.println("servletName = " + servletName);

				try {
					configInfo = Spring25HandlerCodeAdapter.parseConfigForServlet(servletName, configManager.getWebContentDir());
				} catch(Exception e) {
					// A servlet whose config cannot be parsed is logged and skipped, and the loop
					// goes on with the next one.
					logger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
					logger.warn(Messages.getString("framework.parse.configuration", servletName));
					continue;
				}
				
				if (configInfo == null) continue;				
				allConfigInfo.add(configInfo);
				
				// Adding Bean info to BeanMgr to help in bean linking later
				configManager.getBeanAndValidatorManager().addSpring25BeanInfoList(configInfo.getAllBeanInfo());
			}
			
			// For static-configurations via web.xml
			// If a user provided 'web.xml', proceed to use that to get config files
			// Obtain Deployment Descriptor Info (null when web.xml cannot be parsed)
			DOMBasedDeploymentDescriptorInfo ddInfo = configManager.getWebXmlFile() != null && !configManager.getWebXmlFile().trim().isEmpty()
					? Spring25HandlerCodeAdapter.createDeploymentDescriptorInfo(configManager.getWebXmlFile()) : null;
			if (ddInfo != null) {
				
				// Process requests
				spring25frameworkHandler = new SpringFrameworkHandler();
				List<SpringConfigFileInfo> contextConfigFileInfo = spring25frameworkHandler.getContextConfigFileInfo(ddInfo, configManager.getWebContentDir());
				allConfigInfo.addAll(contextConfigFileInfo);
				
				Collection<String> theDispatcherServlets = ddInfo.getServletNamesForServletClass(SPRING_DISPATCH_SERVLET_CLASS);
				Iterator<String> theDispatcherServletsIterator = theDispatcherServlets.iterator();
				while(theDispatcherServletsIterator.hasNext()) {
					servletName = theDispatcherServletsIterator.next();
					System.out.println("servletName = " + servletName);
					try {
						configInfo = Spring25HandlerCodeAdapter.parseConfigForServlet(servletName, configManager.getWebContentDir());
						// The conventional lookup comes first; servlet init params are consulted
						// only when it yields null.
						if (configInfo == null) {
							// Did not find servlet in default convention, trying config init params for servlets
							configInfo = Spring25HandlerCodeAdapter.parseConfigParamsForServlet(ddInfo, servletName, configManager.getWebContentDir());
						}
						
						if (configInfo == null) continue;
						
					} catch(Exception e) {
						logger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
						logger.warn(Messages.getString("framework.parse.configuration", servletName));
						continue;
					}
					allConfigInfo.add(configInfo);
					
					// Adding Bean info to BeanMgr to help in bean linking later
					configManager.getBeanAndValidatorManager().addSpring25BeanInfoList(configInfo.getAllBeanInfo());
				}
				
				// Get Context config param (servlets in the deployment descriptor
				// may not exist, in that case we will have to use the context config param
				String contextConfigFileName = ddInfo.getContextParamValue("contextConfigLocation");
				if (contextConfigFileName != null) {
					String[] fileNames;
					if (contextConfigFileName.contains(",")) {
						// If the context config param contains multiple file names, delimited by ",", separate them 
						fileNames = contextConfigFileName.split(",");
					} else if (contextConfigFileName.matches("(?s).*\\s.*")) {
						// If the context config param contains multiple file names, delimited by whitespace, separate them 
						fileNames = contextConfigFileName.split("\\s");
					} else {
						// if the context config file name has no spaces and no commas, then it is fine to proceed on
						// with the assumption that this is a single file name and push it into the array of file names
						fileNames = new String[1];
						fileNames[0] = contextConfigFileName;
					}
					
					for (int index = 0; index < fileNames.length; index++) {
						String currFileName = fileNames[index];
						// Commas take precedence over whitespace as the delimiter, then all
						// whitespace is stripped and empty pieces are skipped. Example: "a.xml,
						// b.xml" gives "a.xml" and "b.xml"; "a.xml  b.xml" splits into "a.xml", ""
						// and "b.xml", and the empty piece is dropped.
						currFileName = currFileName.replaceAll("\\s", "");
						if (!currFileName.equals("")) {
							String fullContextConfigFilePath = configManager.getWebContentDir() + File.separator + currFileName;
							System.out.println("fullContextConfigFilePath = " + fullContextConfigFilePath);
							// Both slash kinds are mapped to the platform separator, so on Windows
							// "/web" + "\" + "WEB-INF/app.xml" becomes "\web\WEB-INF\app.xml".
							fullContextConfigFilePath = fullContextConfigFilePath.replace('\\', File.separatorChar).replace('/', File.separatorChar);
							System.out.println("fullContextConfigFilePath = " + fullContextConfigFilePath);
							
							configInfo = SpringConfigFileInfo.make(fullContextConfigFilePath);
							if (allConfigInfo != null) {
								allConfigInfo.add(configInfo);
							}
							
							// Adding Bean info to BeanMgr to help in bean linking later
							configManager.getBeanAndValidatorManager().addSpring25BeanInfoList(configInfo.getAllBeanInfo());
						}
					}
				}
			}
			
			
			// Creates a SpringAppConfigInfo object to help in bean linking
			SpringAppConfigInfo spring25AppConfigInfo = null;
			// XML bean info is registered before annotation scanning. Bean and validator
			// population both finish before the WAFL and call-replacement generators, which
			// receive the same configManager.
			if (allConfigInfo != null) {
				spring25AppConfigInfo = new SpringAppConfigInfo(allConfigInfo);
				configManager.set25AppConfigInfo(spring25AppConfigInfo);
			}
			
			// Populate beans using Annotations
			SpringAnnotationManager springAnnotationManager = new SpringAnnotationManager(app, configManager);
			springAnnotationManager.populateBeansFromAnnotations();
			springAnnotationManager.populateValidatorsFromAnnotations();

			// Generate the Spring-specific WAFL
			WaflGenerator waflGenerator = new WaflGenerator(app, actions, configManager);
			waflGenerator.processControllerEntryPoints();

			// Generate the Spring-specific call replacements
			Spring3CallReplacementGenerator callReplacementGenerator
			= new Spring3CallReplacementGenerator(app, actions, configManager);
			callReplacementGenerator.generateCallReplacements();
			
		} catch (Exception e) {
				logger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
		}


		logger.info(Messages.getString("framework.handler.exit", "SPRING3"));
	}
	
	/**
	 * True if the application is a Spring application (uses this framework).
	 */
	@Override
	public boolean isApplicable() {
		
		try {
			logger.info(Messages.getString("framework.handler.running", "SPRING3", "isApplicable()"));
			
			// If this is not a Java application, it cannot be analyzed by Spring 3.
			FrameworksInput frameworksInput = getFrameworksInput();
			// The type is compared case-insensitively, so "java" and "JAVA" also pass.
			if (!frameworksInput.getType().equalsIgnoreCase("Java")) return false;

			// Make sure the web content directory exists
			String webContentDirName = super.getFrameworksInput().getFileLocs().getWebContentDir();
			String scopeFileName = super.getFrameworksInput().getFileLocs().getScopeFileName();
			File webContentDir = new File(webContentDirName);
			if (!webContentDir.exists()) {
				logger.info(Messages.getString("framework.missing.folder", webContentDir.getCanonicalPath()));
				logger.info(Messages.getString("framework.returns", "isApplicable()", "false"));
				logger.info(Messages.getString("framework.handler.exit", "SPRING3"));
				return false;
			}

			// Locate web.xml; without one the config manager is created with no web.xml
			String webXmlFileName = webContentDirName + File.separator + "WEB-INF" + File.separator + "web.xml";
			File webXmlFile = new File(webXmlFileName);
			// When web.xml is not at WEB-INF/web.xml, the whole web content tree is searched
			// recursively and the first file named web.xml is used. With several matches,
			// iteration order decides which one wins.
			if (!webXmlFile.exists()) {
				Iterator<File> iter = FileUtils.iterateFiles(webContentDir, new NameFileFilter("web.xml"), TrueFileFilter.INSTANCE);
				// Having no web.xml anywhere still counts as applicable. The config manager then
				// gets a null web.xml, which handleApp treats as not provided.
				if (!iter.hasNext()) {
					logger.info(Messages.getString("framework.missing.file", webXmlFile.getCanonicalPath()));
					// The config manager is created only once, so repeated calls keep the first
					// instance and its web.xml.
					if (configManager == null) {
						configManager = new SpringConfigManager(webContentDirName, null, frameworksInput.getOptions(), scopeFileName);
					}
					return true;
				}
				webXmlFile = iter.next();
				webXmlFileName = webXmlFile.getPath();
			}

			// Use the config manager to check for Spring
			if (configManager == null) {
				configManager = new SpringConfigManager(webContentDirName, webXmlFileName, frameworksInput.getOptions(), scopeFileName);
			}

			// All tests passed - this framework is applicable
			if (!frameworksInput.getType().equals("Java"))return true;
			logger.info(Messages.getString("framework.returns", "isApplicable()", "true"));
			return true;
		}
		catch (Exception e) {
			logger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
		}

		// any failure
		logger.warn(Messages.getString("framework.returns", "isApplicable()", "false"));
		logger.warn(Messages.getString("framework.handler.exit", "SPRING3"));
		return false;
	}
	
}
