package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.analyzers.generic.StringConstantFlow;
import com.ibm.appscan.frameworks.analyzers.spring.ISpringViewResolver;
import com.ibm.appscan.frameworks.analyzers.spring.ModelAndViewUtil;
import com.ibm.appscan.frameworks.analyzers.spring.SpringAppConfigInfo;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.util.DOMParserWithLineNumbers;
import com.ibm.appscan.frameworks.util.JavaUtils;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.frameworks.util.VDBJavaUtil;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.analysis.typeInference.TypeInference;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAArrayStoreInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSALoadMetadataInstruction;
import com.ibm.wala.ssa.SymbolTable;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.Iterator2Iterable;
import com.ibm.wala.util.strings.StringStuff;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to read the Spring 3.x web.xml , spring configuration files and the annotations.
 */
public class SpringConfigManager {

	private String webXmlFile;
	private String scopeFileName;
	private ArrayList<String> sourceDirectoryList = null;
	private ArrayList<String> dispatcherServletsThroughApp = new ArrayList<String>();
	private Set<String> componentScanPackages = HashSetFactory.make();
	private final Map<String,SpringConfigBeanInfo> springConfigBeanInfoMap = HashMapFactory.make();
	private boolean enableWebMvcAnnotationSet = false;
	private boolean usingJavaConfig = false;
	private String urlMappingFromJavaConfig = "";
	private ArrayList<String> freeMarkerFileList = null;
	private String webContentDir; 				//Where are the spring config files
	Properties options;
	boolean isSpringApp = false;
	/**
	 * -1 means no version has been determined yet.
	 */
	float versionNumber = (float) -1.0;

	SpringAppConfigInfo spring25AppConfigInfo;
	private Spring25HandlerCodeAdapter oldCodeAdapter = new Spring25HandlerCodeAdapter(); 
	private SpringBeanAndValidatorManager beanAndValidatorManager;
	/**
	 * Keyed by the resolved config file path, so one file is parsed at most once.
	 */
	private Map<String, SpringAppContextFileParser> contextConfigfile2FileParserMap = HashMapFactory.make();

	/**
	 * Construct a new SpringConfigManager
	 * 
	 * @param webContentDir Explodeable directory that contains unzipped application
	 * @param webXmlFile Location of web.xml file
	 * @param options A Properties object created to pass options to this
	 */
	public SpringConfigManager(String webContentDir, String webXmlFile, Properties options) {
		this(webContentDir, webXmlFile, options, "");
	}

	public SpringConfigManager(String webContentDir, String webXmlFile, Properties options, String scopeFileName) {
		this.webContentDir = webContentDir;
		this.options = options;
		this.webXmlFile = webXmlFile;
		this.scopeFileName = scopeFileName;
		this.beanAndValidatorManager = new SpringBeanAndValidatorManager();
	}

	public String getWebXmlFile() {
		return webXmlFile;
	}
	
	public String getScopeFileName() {
		return scopeFileName;
	}
	
	public ArrayList<String> getSourceDirectoryList() {
		// Computed from the scope file on first call and cached afterwards.
		if(sourceDirectoryList == null) {
			sourceDirectoryList = JavaUtils.retrieveSourceDirectoryList(scopeFileName);
		}
		return sourceDirectoryList;
	}
	
	public String getWebContentDir(){
		return webContentDir;
	}

	public Properties getOptions() {
		return options;
	}

	boolean isSpringApp() {
		return isSpringApp;
	}

	float getVersionNumber() {
		return versionNumber;
	}

	public SpringBeanAndValidatorManager getBeanAndValidatorManager() {
		return beanAndValidatorManager;
	}

	public void set25AppConfigInfo(SpringAppConfigInfo spring25AppConfigInfo) {
		this.spring25AppConfigInfo = spring25AppConfigInfo;
	}

	public SpringAppConfigInfo get25AppConfigInfo() {
		return spring25AppConfigInfo;
	}

	public boolean isAutoBeanDiscoveryEnabled() {
		// Always reports that auto bean discovery is enabled.
		return true;
	}


	public boolean isJSR303BeanValidatorEnabled() {
		// @EnableWebMvc alone enables validation. Otherwise config files are parsed on demand, and
		// the first one that enables it decides.
		if (enableWebMvcAnnotationSet) {
			return true;
		}
		boolean result = false;
		// Parsing is triggered only while the cache is empty, so files parsed earlier by other
		// calls are not re-scanned.
		if(contextConfigfile2FileParserMap.isEmpty()) {
			findAndParseConfigFiles();
		}
		for (String springContextFileName : contextConfigfile2FileParserMap.keySet()) {
			SpringAppContextFileParser contextFileParser = contextConfigfile2FileParserMap.get(springContextFileName);
			result = contextFileParser.isJSR303BeanValidatorEnabled();
			if(result) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each config file is parsed once and cached under its path. On an IO or XML parse failure the
	 * error is logged and null is returned, with nothing cached.
	 */
	private SpringAppContextFileParser createOrFindSpringAppContextFileParser(String springContextConfigFileName) {
		try {
			SpringAppContextFileParser contextFileParser;
			if(contextConfigfile2FileParserMap.containsKey(springContextConfigFileName)) {
				contextFileParser = contextConfigfile2FileParserMap.get(springContextConfigFileName);
			} else {
				contextFileParser = new SpringAppContextFileParser(springContextConfigFileName);
				contextConfigfile2FileParserMap.put(springContextConfigFileName, contextFileParser);
			}
			return contextFileParser;
		} catch (IOException e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", new Object[] { e.toString() + Messages.getTraceFromException(e) })); //$NON-NLS-1$
		} catch (SAXException e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", new Object[] { e.toString() + Messages.getTraceFromException(e) })); //$NON-NLS-1$
		}
		return null;
	}

	public Set<String> getAllAutoBeanDiscoverPackages() {
		Set<String> result = HashSetFactory.make();
		if(contextConfigfile2FileParserMap.isEmpty()) {
			findAndParseConfigFiles();
		}
		for (String springContextFileName : contextConfigfile2FileParserMap.keySet()) {
			SpringAppContextFileParser contextFileParser = contextConfigfile2FileParserMap.get(springContextFileName);
			result.addAll(contextFileParser.getAutoBeanDiscoverPackages());
		}
		return result;
	}

	public void findAndParseConfigFiles(F4FApp f4fApp) {
		String contextConfigLocValue = checkAppForWebSpringSettings(f4fApp);

		// Locations are processed only when the app was recognised as Spring and the value is
		// non-blank.
		if (isSpringApp && contextConfigLocValue != null && contextConfigLocValue.trim().length() > 0) {
			processContextConfigLoc(contextConfigLocValue);
		} 

	}
	
	/**
	 * Method to get the spring configuration settings from the application. We do not process the websettings until later.
	 * @param f4fApp the application to examine
	 * @return the context configuration location value found in the application, or null
	 */
	public String checkAppForWebSpringSettings(F4FApp f4fApp) {
		
		//Check for new Spring 3.1 settings
		//First, find the class that implements org.springframework.web.WebApplicationInitializer
		Collection<IClass> theClasses = f4fApp.getAllApplicationClasses();
		String contextConfigLocValue = null;
				
		IClassHierarchy cha = f4fApp.getClassHierarchy();
		
		TypeReference webInitTypeReference = TypeReference.findOrCreate(ClassLoaderReference.Application, "Lorg/springframework/web/WebApplicationInitializer");
		IClass webApplicationInitializerInterface = cha.lookupClass(webInitTypeReference);				
		//Now, from the list of classes found above, find the class that implements the org.springframework.web.WebApplicationInitializer interface
		for (IClass currentClass : theClasses) {
			//See if the class implements the WebApplicationInitializer interface
			if (webApplicationInitializerInterface != null) {
				// Interfaces are skipped, so only concrete or abstract classes implementing
				// WebApplicationInitializer are treated as initializers. When the interface is
				// absent from the hierarchy, only the annotation scan below runs.
				if (!cha.isInterface(currentClass.getReference())) {
					if (cha.implementsInterface(currentClass, webApplicationInitializerInterface) ) {
						//If the class implements the WebApplicationInitializer interface, then find the servlet from the onStartup method
						versionNumber = (float) 3.1;
						isSpringApp = true;
										
						//Only one function, called onStartup
						Collection<IMethod> onStartupMethods = f4fApp.getClassMethods(currentClass, "onStartup");
						if (onStartupMethods.size() == 1) {
							IMethod onStartupMethod = onStartupMethods.iterator().next();
							//Determine what UrlMapping is defined by creating and analyzing the IR
							contextConfigLocValue = processOnStartupMethod(onStartupMethod, f4fApp, cha, currentClass);
							//add the dispatcherServletsThroughApp
							//add the urlMappingFromJavaConfig
							//contextConfigLoc gets parsed later
						} //else, more than one onStartup function, not handled for now. 
						
					} //else class does not implement the interface
				}
			} 
			
			//Also, there may be other classes that have "EnableWebMvc" and "ComponentScan" annotations defined. 
		    Collection<Annotation> classAnnotations = f4fApp.getClassAnnotations(currentClass);
		    if (!classAnnotations.isEmpty()) {
		    	for (Annotation annot : classAnnotations) {
		    		// Matching is by substring of the annotation type name, and the else-if order
		    		// matters. "EnableWebMvc" is tested first, then "ComponentScan", then
		    		// "Configuration".
		    		String theAnnotTypeName = annot.getType().toString();
		    		if (theAnnotTypeName.contains("EnableWebMvc")) {
		    			enableWebMvcAnnotationSet = true;
		    		} else if (theAnnotTypeName.contains("ComponentScan")) {
		    			//Get all the value arguments
						if (annot.getNamedArguments().get("value") != null) {
							componentScanPackages.add(Util.cleanString(annot.getNamedArguments().get("value").toString()));
						} else {
							TypeReference typeRef = currentClass.getReference();
							if(typeRef != null) {
								String packageName = typeRef.getName().getPackage().toString();
								componentScanPackages.add(packageName);
							}
						}
		    			
		    		} else if (theAnnotTypeName.contains("Configuration")) {
		    			//We have a configuration class that needs to be parsed
		    			handleConfigurationAnnotation(f4fApp, cha, currentClass);
		    		}
		    	}
		    }
		    
		    
		}
		return contextConfigLocValue;
	}

	public void findAndParseConfigFiles() {
		try {
			if (webXmlFile == null || webXmlFile.length() <= 0) {
				return; //Can't do anything.
			}
			File webXmlFileObj = new File(webXmlFile);
			if (!webXmlFileObj.exists()) {
				return; //Can't do anything.
			}
			TaintLogger.i().getLogger().info(Messages.getString("framework.examine", new Object[] { webXmlFile })); //$NON-NLS-1$ //$NON-NLS-2$
			//OK, check if we have a Spring app. We'll do this by looking for a node that has a servlet class of DispatcherServlet. It *can* be modified, but we don't support that at the moment.
			DOMParserWithLineNumbers parser = new DOMParserWithLineNumbers(webXmlFile);
			Document document = parser.getDocument(); 
			NodeList servletClasses = document.getElementsByTagName("servlet-class");
			for (int i = 0; i < servletClasses.getLength(); i++) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.node.found", new Object[] { "servlet-class=" + servletClasses.item(i).getTextContent() })); //$NON-NLS-1$ //$NON-NLS-2$
				if (servletClasses.item(i).getTextContent().trim().equals("org.springframework.web.servlet.DispatcherServlet")) {
					//This is a Spring app,  We don't know the version yet.
					isSpringApp = true;
					// Finding a DispatcherServlet resets versionNumber to -1, which discards any
					// version set earlier (for example 3.1 from an initializer scan). Only the
					// config files parsed below can raise it again.
					versionNumber = (float) -1.0;
				}
			}
			if (!isSpringApp) {
				//not a spring app
				return;
			}

			//process the context param and find the configuration file location
			String contextConfigLocValueFromWebXML = oldCodeAdapter.getContextParamValue(webXmlFile, "contextConfigLocation");
			if (contextConfigLocValueFromWebXML != null ) {
				processContextConfigLoc(contextConfigLocValueFromWebXML);
			}
			

			//Look for a applicationContext.xml file in the same directory as the web.xml
			String defaultConfigFileName = webXmlFile.substring(0, webXmlFile.indexOf("web.xml")) + File.separator + "applicationContext.xml";
			File appConfigFile = new File(defaultConfigFileName);
			if (appConfigFile.exists()) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.examine", new Object[] { defaultConfigFileName })); //$NON-NLS-1$
				SpringAppContextFileParser contextFileParser = createOrFindSpringAppContextFileParser(defaultConfigFileName);
				float versionNumberFromConfigFile = contextFileParser != null ? contextFileParser.getSpringVersionNumber() : versionNumber;
				// versionNumber only ever rises, so it ends as the highest version declared by any
				// parsed config file.
				if (versionNumber < versionNumberFromConfigFile ) {
					versionNumber = versionNumberFromConfigFile ;
				}
			}
			//Now, find names of the servlet
			Set<String> servletNameList = oldCodeAdapter.getServletNames(webXmlFile);
			for (String servletName : servletNameList) {
				//Look for additional config files in the same directory as the web.xml
				String fileName = servletName + "-servlet.xml";
				// The directory prefix is everything before "web.xml". For example,
				// "/app/WEB-INF/web.xml" with servlet "dispatcher" gives
				// "/app/WEB-INF/dispatcher-servlet.xml".
				String fullServletFileName = webXmlFile.substring(0, webXmlFile.indexOf("web.xml")) + fileName;
				File servletXmlFile = new File(fullServletFileName);
				if (servletXmlFile.exists()) {
					TaintLogger.i().getLogger().info(Messages.getString("framework.examine", new Object[] { fullServletFileName })); //$NON-NLS-1$
					SpringAppContextFileParser contextFileParser = createOrFindSpringAppContextFileParser(fullServletFileName);
					float versionNumberFromConfigFile = contextFileParser != null ? contextFileParser.getSpringVersionNumber() : versionNumber;
					if (versionNumber < versionNumberFromConfigFile ) {
						versionNumber = versionNumberFromConfigFile ;
					}
				}
				String configFileLocFromInitParams = oldCodeAdapter.getInitParamsForServletName(webXmlFile, servletName, "contextConfigLocation");
				if (configFileLocFromInitParams != null) {
					processContextConfigLoc(configFileLocFromInitParams);
				}
			}
			
			TaintLogger.i().getLogger().info(Messages.getString("framework.found", new Object[] { "version=" + Float.toString(versionNumber) })); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", new Object[] { e.toString() + Messages.getTraceFromException(e) })); //$NON-NLS-1$
		} catch (SAXException e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", new Object[] { e.toString() + Messages.getTraceFromException(e) })); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieve the Root URL.
	 * @return String Root URL
	 */
	public String getRootUrl() {
		try {
			//A mapping found in the Java configuration takes precedence
			if(urlMappingFromJavaConfig != null && urlMappingFromJavaConfig.trim().length() > 0) {
				return urlMappingFromJavaConfig;
			}
			if (webXmlFile == null || webXmlFile.trim().length() == 0) {
				return "/"; //Hmm, shouldn't happen
			}
			String rootURL = oldCodeAdapter.getRootUrl(webXmlFile);
			if (rootURL !=null && rootURL.trim().length() > 0) {
				return rootURL;
			} 
			return "/"; //Shouldn't get here...
		} catch (Exception e) {
			TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception", new Object[] { e.toString() + Messages.getTraceFromException(e) })); //$NON-NLS-1$
			return null;
		}

	}
	
	public boolean getUsingJavaConfig() {
		return usingJavaConfig;
	}
	 
	/**
	 * <p/>
	 * Returns a set of all possible paths (file paths STRING) which contain JSP pages that the given
	 * method may possibly return.
	 *
	 * @param controllerMethod  A method in a Spring MVC controller. This method should implement a
	 *                          "handler" function (i.e. @RequestMapping)
	 * @param cache
	 * @return View entrypoints.
	 */
	public Set<String> getPathsToViewEntrypoints(IMethod controllerMethod, AnalysisCache cache) {
		ISpringViewResolver viewResolver = getViewResolver();
		// Without a supported view resolver no view paths can be derived, so the result is empty.
		if (viewResolver == null) {
			return Collections.emptySet();
		}

		Set<String> possibleViewNames = ModelAndViewUtil.getPossibleViewNames(controllerMethod,
				cache, null);
		Set<String> paths = HashSetFactory.make();
		for (String viewName : possibleViewNames) {
			paths.addAll(viewResolver.resolveView(viewName));
		}

		return paths;
	}

	/**
	 * <p/>
	 * Uses the collected configuration beans to obtain the correct view resolver
	 * which will be used to find the correct view (JSP pages) from a model/view name at runtime.
	 *
	 * @return the view resolver, or null if none is found
	 */
	public ISpringViewResolver getViewResolver() {
		// Beans reach this map only from @Bean methods of configuration classes. Iteration order
		// over the set is unspecified, so when several resolver beans exist, which one is returned
		// is not fixed.
		Set<SpringConfigBeanInfo> springBeanInfoSet = HashSetFactory.make(springConfigBeanInfoMap.values());
		for (SpringConfigBeanInfo beanInfo : springBeanInfoSet) {
			String classAttr = beanInfo.getClassAttr();
			if ((classAttr != null) && classAttr.equals("org.springframework.web.servlet.view.InternalResourceViewResolver")) {
				return handleInternalResourceViewResolver(beanInfo);
			}
			if ((classAttr != null) &&
					classAttr.equals("org.springframework.web.servlet.view.UrlBasedViewResolver")) {
				return handleUrlBasedViewResolver(beanInfo);
			}
		}
		return null;
	}
	
	public String resolveRelativeFilePath(String fileName){
		if (fileName.startsWith("classpath:")) {
			return resolveFilePathWithClasspath(fileName, webContentDir);
		}else{
			String fullContextConfigFilePath = null;
			// A relative name gets a separator inserted, while one starting with a separator is
			// appended as is. For example, "/app" with "WEB-INF/x.xml" gives "/app/WEB-INF/x.xml".
			// Both slash kinds are then converted to the platform separator.
			if (fileName.charAt(0) != File.separatorChar && fileName.charAt(0) != '/') {
				fullContextConfigFilePath = webContentDir + File.separator + fileName;
			} else {
				fullContextConfigFilePath = webContentDir + fileName;
			}
			fullContextConfigFilePath = fullContextConfigFilePath.replace('\\', File.separatorChar).replace('/', File.separatorChar);
			File configFile = new File(fullContextConfigFilePath);
			if (!configFile.exists() && webContentDir.contains("WEB-INF") && fileName.contains("WEB-INF")) {
				// Fallback for a doubled WEB-INF segment. For example, webContentDir
				// "/app/WEB-INF" and fileName "/WEB-INF/x.xml" first give
				// "/app/WEB-INF/WEB-INF/x.xml". If that file does not exist, the path becomes
				// "/app/" + "WEB-INF/x.xml".
				fullContextConfigFilePath = webContentDir.substring(0,webContentDir.indexOf("WEB-INF"))+fileName.substring(fileName.indexOf("WEB-INF"));
				fullContextConfigFilePath = fullContextConfigFilePath.replace('\\', File.separatorChar).replace('/', File.separatorChar);
				System.out.println(fullContextConfigFilePath);
			}
			return fullContextConfigFilePath;
		}
	}
	
	public ArrayList<String> getDispatcherServletsThroughApp() {
		return dispatcherServletsThroughApp;
	}
	
	public ArrayList<String> getFreemarkerFileList() {
		// Built on first call by a recursive walk from webContentDir, then reused.
		if(freeMarkerFileList == null) {
			freeMarkerFileList = new ArrayList<String>();
			collectAllFreeMarkerFiles(webContentDir,"");
		}
		return freeMarkerFileList;
	}
	
	/**
	 * This method collects ftl files, recursing into sub directories
	 * @param directory the parent directory
	 * @param curSubDir the sub directory to examine
	 */
	private void collectAllFreeMarkerFiles(String directory, String curSubDir) {
		File dirFile = new File(directory+File.separatorChar+curSubDir);
		String[] freeMarkerFilesInDir = dirFile.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".ftl");
			}
		});
		for(String fileName : freeMarkerFilesInDir){
			// Only bare file names are collected, not their paths, so equal names in different
			// directories appear more than once.
			freeMarkerFileList.add(fileName);
		}
		for(File f: dirFile.listFiles()){
			if(f.isDirectory()){
				collectAllFreeMarkerFiles(dirFile.getAbsolutePath(), f.getName());
			}
		}
	}
	
	/**
	 * Utility method to resolve config location attribute values with "classpath:" prefix.
	 * @param filePath
	 * @param webContentDir
	 * @return the resolved file path, or the given path if it cannot be resolved
	 */
	private String resolveFilePathWithClasspath(String filePath, String webContentDir) {
		if (!filePath.startsWith("classpath:")) {
			//Not a correct value, just go back
			return filePath;
		}
		String resultFilePath = filePath;
		// Classpath lookup is only attempted for a directory ending in "_staging". It searches
		// everything under that directory's parent for a file with the same name. Any other
		// directory returns the path unchanged, prefix included.
		if (webContentDir.endsWith("_staging")) {
			File webContentFolder = new File(webContentDir);
			File appRoot = webContentFolder.getParentFile();
			//Find last "\" or "/"
			int index = filePath.lastIndexOf("\\");
			if (index < 0) {
				index = filePath.lastIndexOf("/");
			}
			//Find file name without classpath:
			if (index < 0) {
				index = "classpath:".length();
			} else {
				index++;
			}
			String fileNameWithoutPath = filePath.substring(index);
			Iterator<File> iter = FileUtils.iterateFiles(appRoot, new NameFileFilter(fileNameWithoutPath), TrueFileFilter.INSTANCE);
			
			if(!iter.hasNext()) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.missing.file", new Object[] { filePath }));
				return resultFilePath;
			}
			while(iter.hasNext()){
				try {
					resultFilePath = iter.next().getCanonicalPath();
					// Keep the first candidate whose canonical path ends with the part after
					// "classpath:". For "classpath:config/app.xml" that suffix is
					// "config/app.xml". If none matches, the last candidate examined is returned.
					if(resultFilePath.endsWith(filePath.substring("classpath:".length()))) {
						return resultFilePath;
					}
				} catch (IOException e) {
					TaintLogger.i().getLogger().info(Messages.getString("framework.handler.exception", new Object[] { e.toString() +  Messages.getTraceFromException(e)})); //$NON-NLS-1$
					TaintLogger.i().getLogger().info(Messages.getString("framework.missing.file", new Object[] {filePath + " using classpath"}));
				}
			}
			return resultFilePath;
		} else {
			//not a staging directory, so just use/return the current path reference
			return resultFilePath;
		}
	}
	
	private String processOnStartupMethod(IMethod onStartupMethod, F4FApp f4fApp, IClassHierarchy cha,
			IClass currentClass) {
		//Step 1: Get IR from IMethod
		AnalysisCache cache = new AnalysisCache();
		IR ir = LangIndependentWalaUtil.getIR(onStartupMethod, cache);

		DefUse du = LangIndependentWalaUtil.getDU(ir, cache);
		// Created lazily, used to find the type of the servlet passed to addServlet
		TypeInference ti = null;

		String contextConfigLocValue = "";
		//Need language for VDBSignatures
		Language lang = currentClass.getClassLoader().getLanguage();

		for (SSAInstruction instr : Iterator2Iterable.make(ir.iterateNormalInstructions())) {
			if (instr instanceof SSAAbstractInvokeInstruction) {
				SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instr;
				CallSiteReference callSiteRef = call.getCallSite();	
				MethodReference targetRef = callSiteRef.getDeclaredTarget();
				String vdbTargetName = F4FActionProcessor.getVDBSig(targetRef, lang, cha);
				//Now, we really care about calls to addServlet. In particular, we care about the second parameter
				if (vdbTargetName.indexOf("javax.servlet.ServletContext.addServlet") != -1) {
					// TypeInference is built at most once per method, and only when an addServlet
					// call is seen.
					if (ti == null) {
						ti = TypeInference.make(ir, true);
					}
					// Use 0 of the addServlet call is the ServletContext receiver and use 1 is the
					// servlet name, so use 2 is the servlet object whose type decides whether this
					// is a DispatcherServlet.
					int inputObjectIndex = 2;
					TypeReference inputObjectType = ti.getType(call.getUse(inputObjectIndex)).getTypeReference();
					String typeName = inputObjectType != null ? VDBJavaUtil.jvmToVDBType(inputObjectType.getName().toString()) : "java.lang.Object"; //$NON-NLS-1$
					if (typeName.indexOf("org.springframework.web.servlet.DispatcherServlet") != -1) {
						int firstParamIndex = call.getUse(1);				
						StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, du);
						Collection<String> firstParams = flow.findIntraprocStringsFlowingToVar(firstParamIndex);
						//Only use it if there is exactly one
						if(firstParams.size()==1){						
							String firstParamString = firstParams.iterator().next();
							//Add this as a DispatcherServlet
							dispatcherServletsThroughApp.add(firstParamString);
						} 		
					}
				}
				if (vdbTargetName.indexOf(".setConfigLocation(") != -1) {
					String declaringClassName = VDBJavaUtil.jvmToVDBType(targetRef.getDeclaringClass().getName().toString());
					//we care about setConfigLocation calls for XmlWebApplicationContext classes..
					if (declaringClassName.indexOf("XmlWebApplicationContext") != -1) {
						int firstParamIndex = call.getUse(1);				
						StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, du);
						Collection<String> firstParams = flow.findIntraprocStringsFlowingToVar(firstParamIndex);
						//There should be at least one.
						if(firstParams.size()>= 1){						
							Iterator<String> iterator = firstParams.iterator();
							//If there are many, just seperate by commas....
							String firstParamStrings = "";
							while (iterator.hasNext()) {
								if (firstParamStrings.length() > 0) {
									firstParamStrings += "," + iterator.next();
								} else {
									firstParamStrings = iterator.next();
								}
							}
							if(contextConfigLocValue.trim().length() > 0) {
								contextConfigLocValue += "," + firstParamStrings;
							} else {
								contextConfigLocValue = firstParamStrings;
							}
						} 		
					}
				}
				if (vdbTargetName.indexOf(".setConfigLocations(") != -1) {
					String declaringClassName = VDBJavaUtil.jvmToVDBType(targetRef.getDeclaringClass().getName().toString());
					//we care about setConfigLocations calls for XmlWebApplicationContext classes..
					if (declaringClassName.indexOf("XmlWebApplicationContext") != -1) {
						//Now, we care about the values in the array, which may be strings
						//So, first, find the uses of the array parameter
						int arrayParamVn = call.getUse(1);
						// setConfigLocations takes an array, so the locations are read from array
						// stores into that value. Only non-blank string constants are collected,
						// and anything stored from a non-constant is ignored.
						Iterator<SSAInstruction> iterator = du.getUses(arrayParamVn);
						SymbolTable symbolTable = ir.getSymbolTable();
						String firstParamStrings = "";
						while (iterator.hasNext()) {
							SSAInstruction thisInstruction = iterator.next();
							if (thisInstruction instanceof SSAArrayStoreInstruction) {
								SSAArrayStoreInstruction storeInstruction = (SSAArrayStoreInstruction)thisInstruction;
								int valVn = storeInstruction.getValue();
								if (symbolTable.isStringConstant(valVn)) {
									String thisStringConst = symbolTable.getStringValue(valVn);
									if (thisStringConst != null && thisStringConst.trim().length() > 0) {
										if (firstParamStrings.length() > 0) {
											firstParamStrings += "," + thisStringConst;
										} else {
											firstParamStrings = thisStringConst;
										}
									}
								}
							}
						}
						// If no constants were found, this appends "," plus an empty string. The
						// split in processContextConfigLoc drops that trailing empty element.
						if(contextConfigLocValue.trim().length() > 0) {
							contextConfigLocValue += "," + firstParamStrings;
						} else {
							contextConfigLocValue = firstParamStrings;
						}
						
					}
				}
				if (vdbTargetName.indexOf("addMapping(") != -1) {
					String declaringClassName = VDBJavaUtil.jvmToVDBType(targetRef.getDeclaringClass().getName().toString());
					//we care about addMapping calls for ServletRegistration classes..
					if (declaringClassName.indexOf("javax.servlet.ServletRegistration") != -1) {
						int firstParamIndex = call.getUse(1);				
						StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, du);
						Collection<String> firstParams = flow.findIntraprocStringsFlowingToVar(firstParamIndex);
						//Only use it if there is exactly one
						if(firstParams.size()==1){						
							String firstParamString = firstParams.iterator().next();
							// Each qualifying addMapping call overwrites the previous one, so the
							// last mapping in instruction order wins. That value then takes
							// precedence in getRootUrl.
							urlMappingFromJavaConfig = firstParamString;
						} 		
					}
				}
			}
		}
		return contextConfigLocValue;
	}
	
	private void processContextConfigLoc(String contextConfigLocValue) {
		//There may be multiple that are separated by whitespace and/or commas
		String[] configFilePaths = contextConfigLocValue.trim().split("[,\\s]+");
		for (String path : configFilePaths) {
			if (path.length() == 0) {
				continue;
			}
			String contextConfigFileName = resolveRelativeFilePath(path);
			File contextConfigFile = new File(contextConfigFileName);
			if (contextConfigFile.exists()) {
				SpringAppContextFileParser contextFileParser = createOrFindSpringAppContextFileParser(contextConfigFileName);
				float versionNumberFromConfigFile = contextFileParser != null ? contextFileParser.getSpringVersionNumber() : versionNumber;
				if (versionNumber < versionNumberFromConfigFile ) {
					versionNumber = versionNumberFromConfigFile ;
				}
			}
		}
	}
	
	private void handleConfigurationAnnotation(F4FApp f4fApp, IClassHierarchy cha,
			IClass currentClass) {
		//Deal with java configuration!
		usingJavaConfig = true;
		//Need language for VDBSignatures
		Language lang = currentClass.getClassLoader().getLanguage();
		Collection<IMethod> methods = f4fApp.getMethodsDeclaredInClass(currentClass);
		for (IMethod currentMethod : methods) {
			Collection<Annotation> methodAnnotations = f4fApp.getMethodAnnotations(currentMethod);
			AnalysisCache methodCache = new AnalysisCache();
			IR methodIR = LangIndependentWalaUtil.getIR(currentMethod, methodCache);
			//really, we only care about the beans
			for (Annotation methodAnnotation : methodAnnotations) {
	    		String theAnnotTypeName = methodAnnotation.getType().toString();
	    		if (theAnnotTypeName.contains("Bean")) {
	    			//Found it, 
	    			//find the bean name from the return type
	    			TypeReference returnTypeRef = currentMethod.getReturnType();
	    			String beanClassName = VDBJavaUtil.jvmToVDBType(returnTypeRef.getName().toString());
	    			//Now find all OTHER references to names starting with this class + dot. 
	    			//Get the DefUse map
	    			DefUse methodDU = LangIndependentWalaUtil.getDU(methodIR, methodCache);
	    			Map<String,String> beanProperties = HashMapFactory.make();
	    			TypeInference methodTypeInference = TypeInference.make(methodIR, true);
	    			for (SSAInstruction instr : Iterator2Iterable.make(methodIR.iterateNormalInstructions())) {
	    				if (instr instanceof SSAAbstractInvokeInstruction) {
	    					SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instr;
	    					CallSiteReference callSiteRef = call.getCallSite();	
	    					MethodReference targetRef = callSiteRef.getDeclaredTarget();
	    					String vdbTargetName = F4FActionProcessor.getVDBSig(targetRef, lang, cha);
	    					//We care about calls on the bean class, in particular its setters
	    					if (vdbTargetName.length() > 3 && vdbTargetName.startsWith(beanClassName)) {
	    						String methodName = targetRef.getName().toString();
	    						String propertyValue = null;
	    						if (methodName != null && methodName.startsWith("set")) {
	    							// Setter name to property name: "setPrefix" becomes "Prefix"
	    							// and then "prefix".
	    							String propertyName = methodName.substring(3);
	    							propertyName = lowerCaseFirstLetter(propertyName);
	    							int firstParamIndex = call.getUse(1);
	    							TypeReference inputObjectType = methodTypeInference.getType(firstParamIndex).getTypeReference();
	    							cha.lookupClass(inputObjectType);
	    							String typeName = inputObjectType != null ? VDBJavaUtil.jvmToVDBType(inputObjectType.getName().toString()) : "java.lang.Object"; //$NON-NLS-1$
	    						    // A String argument is recorded only when exactly one constant
	    						    // reaches it. Otherwise the property is still stored, with a
	    						    // null value.
	    						    if (typeName.equals("java.lang.String")) {
	    						    	StringConstantFlow flow = StringConstantFlow.makeIntraproc(methodIR, methodDU);
	    						    	Collection<String> firstParams = flow.findIntraprocStringsFlowingToVar(firstParamIndex);
	    						    	//Only use it if there is exactly one
	    						    	if(firstParams.size()==1){						
	    						    		String firstParamString = firstParams.iterator().next();
	    						    		propertyValue = firstParamString;
	    						    	} 		
	    						    } else {
	    						    	//we have what should be an object
	    						    	SSAInstruction thisInstruction = methodDU.getDef(firstParamIndex);
	    						    	if (thisInstruction instanceof SSALoadMetadataInstruction) {
	    						    		SSALoadMetadataInstruction loadMetadata = (SSALoadMetadataInstruction)thisInstruction;
	    						    		// A class literal argument is stored as its readable
	    						    		// class name. Any other non-String argument is stored
	    						    		// as its inferred type name.
	    						    		if (loadMetadata.getType().equals(TypeReference.JavaLangClass)) {
	    						    			//Get the type reference
	    						    			TypeReference loadMetadataType = (TypeReference)loadMetadata.getToken();
	    						    			propertyValue = StringStuff.jvmToReadableType(loadMetadataType.getName().toString());
	    						    		} else {
	    						    			//Not expecting this
	    						    			propertyValue = typeName;
	    						    		}
	    						    	} else {
	    						    		//Not expecting this
	    						    		propertyValue = typeName;
	    						    	}
	    						    }
	    						    beanProperties.put(propertyName, propertyValue);
	    						} //else, skip this one.
	    					}
	    				}
	    			}
	    			SpringConfigBeanInfo thisSpringConfigBean = new SpringConfigBeanInfo(currentMethod.getName().toString(), beanClassName, beanProperties);
	    			// Beans are keyed by method name, so a later @Bean method with the same name
	    			// replaces an earlier one.
	    			springConfigBeanInfoMap.put(currentMethod.getName().toString(), thisSpringConfigBean);
	    			
	    		}
			}			
		}
		
	}
	
	/**
	 * Handles the process of parsing the bean info for an InternalResourceViewResolver instance.
	 * Right now, we do not support ResourceBundleViewResolver and other view resolver types.
	 *
	 * @param beanInfo The internal view resolver bean info.
	 */
	private static ISpringViewResolver handleInternalResourceViewResolver(SpringConfigBeanInfo beanInfo) {
		Map<String, String> properties = beanInfo.getProperties();

		String prefixProp = properties.get("prefix");
		String prefix = prefixProp != null ? prefixProp : "";

		String suffixProp = properties.get("suffix");
		String suffix = suffixProp != null ? suffixProp : "";

		String viewClassProp = properties.get("viewClass");
		String defaultViewClass = "org.springframework.web.servlet.view.InternalResourceView";
		String viewClass = viewClassProp != null ? viewClassProp : defaultViewClass;
		// Tiles views are only logged and yield null, as does any viewClass other than
		// InternalResourceView or JstlView.
		if (viewClass.equals("org.springframework.web.servlet.view.tiles.TilesJstlView")) {
			//Need to provide TilesViewResolver
			TaintLogger.i().getLogger().info("Inside SpringConfigManager#handleInternalResourceViewResolver(), Need to provide TilesViewResolver!");
		} else if (viewClass.equals(defaultViewClass) || viewClass.equals("org.springframework.web.servlet.view.JstlView")) {
			return new ISpringViewResolver() {
				@Override
				public Collection<String> resolveView(String viewName) {
					// A view name maps to exactly one path. For example, prefix "/WEB-INF/jsp/",
					// view "home" and suffix ".jsp" give "/WEB-INF/jsp/home.jsp".
					return Collections.singleton(prefix + viewName + suffix);
				}
			};
		}
		return null;
	}


	/**
	 * Handles the process of parsing the bean info for an UrlBasedViewResolver instance.
	 * Right now, we do not support other view resolver types(ResourceBundleViewResolver, etc.)
	 *
	 * @param beanInfo The internal view resolver bean info.
	 * @return the correct View Resolver
	 */
	private static ISpringViewResolver handleUrlBasedViewResolver(SpringConfigBeanInfo beanInfo) {
	     Map<String, String> properties = beanInfo.getProperties();
		
	    String prefixProp = properties.get("prefix");
	    String prefix = prefixProp != null ? prefixProp : "";

	    String suffixProp = properties.get("suffix");
	    String suffix = suffixProp != null ? suffixProp : "";

	        String viewClassProp = properties.get("viewClass");
	        String defaultViewClass = "org.springframework.web.servlet.view.InternalResourceView";
	        String viewClass = viewClassProp != null ? viewClassProp : defaultViewClass;
		// Same rules as for InternalResourceViewResolver: prefix + view name + suffix, or null for
		// Tiles and unrecognised view classes.
		if (viewClass.equals("org.springframework.web.servlet.view.tiles.TilesJstlView")) {
			//Need to provide TilesViewResolver
			TaintLogger.i().getLogger().info("Inside SpringConfigManager#handleUrlBasedViewResolver(), Need to provide TilesViewResolver!");
		} else if (viewClass.equals(defaultViewClass) || viewClass.equals("org.springframework.web.servlet.view.JstlView")) {
			return new ISpringViewResolver() {
				@Override
				public Collection<String> resolveView(String viewName) {
					return Collections.singleton(prefix + viewName + suffix);
				}
			};
		}
		return null;	    
	}
	
	static String lowerCaseFirstLetter(String original) {
		// Null and empty input are returned unchanged. Otherwise only the first character is
		// lowered, so "Prefix" becomes "prefix".
		if (original == null || original.length() == 0) {
			return original;
		}
		return original.substring(0,1).toLowerCase() + original.substring(1);
	}
}
