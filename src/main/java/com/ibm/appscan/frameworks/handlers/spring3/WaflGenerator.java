package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.analyzers.javaee.JavaEEOptions;
import com.ibm.appscan.frameworks.analyzers.javaee.jsp.JspEntrypointResolver;
import com.ibm.appscan.frameworks.analyzers.spring.ModelAndViewUtil;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.EnclosingFormal;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Local;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Param;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Taint;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.frameworks.util.VDBJavaUtil;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.shrikeCT.AnnotationsReader;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class generates WAFL corresponding to Spring3 controller methods.
 * Also generated are model synthetic methods for the JSPs that are represented
 * as return values of the controller methods.
 */
@SuppressWarnings("deprecation")
public class WaflGenerator {

	private F4FApp app;		
	private F4FActions actions;
	
	private SpringConfigManager configManager;
	private Map<String,Integer> syntheticMethodNames ;
		
	WaflGenerator( F4FApp app, F4FActions actions, SpringConfigManager configManager){
		this.app = app;
		this.actions = actions;
		this.configManager = configManager;
		// Shared across all controllers processed by this instance; see
		// generateSyntheticMethodName.
		this.syntheticMethodNames = new HashMap<String, Integer>();
	}
		
	/**
	 * This method is called to process Controller Entry Points.
	 * 	Generate WAFL to represent SpringController Methods
	 */
	public void processControllerEntryPoints() {
		
		Map<String,Spring3BeanInfo> theBeanMap = configManager.getBeanAndValidatorManager().getBeans();
		Collection<Spring3BeanInfo> theBeanList = theBeanMap.values();
		String theRootUrl = configManager.getRootUrl();
				
		for (Spring3BeanInfo theBeanInfo : theBeanList) {
			
			if (theBeanInfo.isController()){
				
				// The class-level URL is prefixed only for entry-point beans that have one.
				// Otherwise the method URL hangs directly off the root URL.
				String theControllerUrl = null;
				//The top level request URI for the bean class, that is required to determine final url value
				if (theBeanInfo.isEntryPoint() && theBeanInfo.getControllerURL() != null ){
					// Plain concatenation, so any separating slash must already be present in one
					// of the two parts.
					theControllerUrl = theRootUrl + theBeanInfo.getControllerURL();
				}
				else{
					theControllerUrl = theRootUrl;
				}
				
				IClass currentClass = theBeanInfo.getClassType(app);
				TaintLogger.i().getLogger().info(Messages.getString("framework.class.found", new Object[]{currentClass.getName().toString()})); //$NON-NLS-1$
				String currentClassName = currentClass.getName().toString().replace("/", "_"); //$NON-NLS-1$ //$NON-NLS-2$
				if (currentClassName.startsWith("L")) currentClassName = currentClassName.substring(1,currentClassName.length()); //$NON-NLS-1$
				
				Collection<IMethod> methods = app.getMethodsDeclaredInClass(currentClass);
				for (IMethod currentEntryMethod : methods){
					TaintLogger.i().getLogger().info(Messages.getString("framework.method.found", new Object[]{currentEntryMethod.getName().toString()})); //$NON-NLS-1$
					
					Collection<Annotation> methodAnnotations = app.getMethodAnnotations(currentEntryMethod);
					String theUrl = null;

					FilePositionInfo methodPosInfo = Util.getMethodPosition(currentEntryMethod, configManager.getSourceDirectoryList());
					FilePositionInfo methodLastPosInfo = Util.getMethodLastPosition(currentEntryMethod, currentClass, configManager.getSourceDirectoryList());
					
					// A fresh cache per method keeps IRs from accumulating across the whole
					// application.
					AnalysisCache cache = new AnalysisCache();
					IR ir = LangIndependentWalaUtil.getIR(currentEntryMethod, cache);
					
					for (Annotation annot: methodAnnotations){
						String theAnnotation = annot.getType().toString();
						// Matching is by substring of the annotation type name. Every matching
						// annotation on a method produces its own synthetic method with a
						// counter-suffixed name.
						if (theAnnotation.contains("RequestMapping")	|| theAnnotation.contains("GetMapping") 
								||theAnnotation.contains("PostMapping") ||theAnnotation.contains("PutMapping") 
								||theAnnotation.contains("DeleteMapping") ||theAnnotation.contains("PatchMapping")){
							TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", new Object[]{annot.getType().toString()})); //$NON-NLS-1$
							
							String syntheticMethodName = generateSyntheticMethodName(currentEntryMethod);
							
							TaintLogger.i().getLogger().info(Messages.getString("framework.begin.syntheticmethod", new Object[]{syntheticMethodName})); //$NON-NLS-1$
							HighLevelSyntheticMethod syntheticMethod = HighLevelSyntheticMethod.make(syntheticMethodName);
							
							// The array is sized to include the receiver slot, so indices line up
							// with getParameterType(i).
							Param[] theParams = new Param[currentEntryMethod.getNumberOfParameters()]; //$NON-NLS-1$
							Map<Param, String> paramTypeMap = new HashMap<Param, String>();

							Collection<Annotation>[] pa = app.getMethodParametersAnnotations(currentEntryMethod);
							
							int numParameters = currentEntryMethod.getNumberOfParameters();
							
							for (int i= 0; i < numParameters; i++) {
								//Index 0 is the receiver, so start with index = 1
								if (i > 0) {
									boolean isTainted = false;
									String theParamName = null;
									// Without a local variable table, theParamName stays null and
									// the taint carries no name.
									if ( currentEntryMethod.hasLocalVariableTable() )
										theParamName = ir.getLocalNames(0, ir.getParameter(i))[0];
									
									// Look for annotation in parameters
									for (Annotation a : pa[i-1]) {
										String typeString = a.getType().toString();
										if (typeString.contains("RequestParam") || 
												typeString.contains("PathVariable") || 
												typeString.contains("MatrixVariable") || 
												typeString.contains("ModelAttribute") || 
												typeString.contains("RequestHeader") || 
												typeString.contains("RequestBody")||
												typeString.contains("CookieValue")){
											
											TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", new Object[]{a.getType().toString()})); //$NON-NLS-1$
											//Found a request input annotation in the parameters, proceed
											
											String theName = theParamName;
											// A RequestParam "value" overrides the name from the
											// local variable table. Without either, the name stays
											// null and the taint is created unnamed.
											if (a.getType().toString().contains("RequestParam") &&
													a.getNamedArguments().get("value") != null ) { //$NON-NLS-1$
												theName  = ((AnnotationsReader.ElementValue)a.getNamedArguments().get("value")).toString(); //$NON-NLS-1$
											}
											
											//Taint the parameter and call the From 4 FW APIs
											TaintLogger.i().getLogger().info(Messages.getString("framework.taint.param.found", new Object[]{theName, i})); //$NON-NLS-1$
											
											theParams[i] = taintToProperType(theName, currentEntryMethod.getParameterType(i).getName().toString(), syntheticMethod, methodPosInfo);
											isTainted = true;
											
											//Get the VDB type of the parameter at the current location and put it in
											//a hash map
											String vdbTypeString = VDBJavaUtil.jvmToVDBType(currentEntryMethod.getParameterType(i).getName().toString());
																					
											// This second Param is anchored at the method's last
											// position and used only as a key in paramTypeMap. It
											// is never passed to the controller call; theParams[i]
											// above is.
											Param thisParamLastLinePos = taintToProperType(theName, currentEntryMethod.getParameterType(i).getName().toString(), syntheticMethod, methodLastPosInfo);
											paramTypeMap.put(thisParamLastLinePos, vdbTypeString);
											
											//Only the first matching annotation of a parameter is used
											break;
										}
									}
									
									//This block is for parameters without a request input annotation
									if (!isTainted){
										//Case 1: BindingResult parameter is a dummy parameter
										//Form is submitted using POST method via requestmapping
										
										//If the next parameter is the binding result parameter then treat this parameter
										//as tainted
										if(i+1 < numParameters && (theAnnotation.contains("PostMapping") || (annot.getNamedArguments().get("method") != null && //$NON-NLS-1$ //$NON-NLS-2$
												((AnnotationsReader.ElementValue)annot.getNamedArguments().get("method")).toString().contains("POST"))) && //$NON-NLS-1$
												currentEntryMethod.getParameterType(i+1).getName().toString().contains("BindingResult")){ //$NON-NLS-1$
											//Found binding result and the parameter for binding result is tainted
											TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found",new Object[]{"BindingResult"})); //$NON-NLS-1$ //$NON-NLS-2$
											//Taint the parameter and call the From 4 FW APIs
											
											TaintLogger.i().getLogger().info(Messages.getString("framework.taint.param.found", new Object[]{theParamName,i})); //$NON-NLS-1$ //$NON-NLS-1$
											theParams[i] = taintToProperType(theParamName, currentEntryMethod.getParameterType(i).getName().toString(), syntheticMethod, methodPosInfo);
											//Get the VDB type of the parameter at the current location and put it in
											//a hash map
											String vdbTypeString = VDBJavaUtil.jvmToVDBType(currentEntryMethod.getParameterType(i).getName().toString());
																					
											Param thisParamLastLinePos = taintToProperType(theParamName, currentEntryMethod.getParameterType(i).getName().toString(), syntheticMethod, methodLastPosInfo);
											paramTypeMap.put(thisParamLastLinePos, vdbTypeString);
											continue; //The parameter is already tainted. Go to next parameter.
										}
										
										//Create the param and add it to the synthetic method
										String paramName = currentEntryMethod.getParameterType(i).getName().toString();
										// JVM type names become dotted, so "Lcom/acme/Form"
										// becomes "com.acme.Form". Primitive descriptors such as
										// "I" have no leading L and stay as they are. The same
										// string is stored as this Local's type in paramTypeMap.
										paramName=paramName.replace("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
										if (paramName.startsWith("L")) paramName = paramName.substring(1,paramName.length()); //$NON-NLS-1$
										Local theLocal = syntheticMethod.newLocal(paramName);
										theParams[i] = theLocal;
										
										//Get the VDB type of the parameter at the current location and put it in
										//a hash map
										paramTypeMap.put(theParams[i], paramName);
									}
								}
							}//end for loop
			
							//Process the validator for class type parameter.
							processValidators(currentClass, currentEntryMethod, pa, syntheticMethod, theParams);				
							
							currentClass.getSourceFileName();
							
							// The mapping's "value" (or its "path" alias) is appended after Util.cleanString. Without
							// either, the method maps to the controller URL itself.
							Object theMapping = annot.getNamedArguments().get("value") != null ? annot.getNamedArguments().get("value") : annot.getNamedArguments().get("path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (theMapping != null){
								theUrl =theControllerUrl + Util.cleanString((((AnnotationsReader.ElementValue)theMapping).toString()));
							}
							else{
								theUrl = theControllerUrl;
							}
							
							Set<String> urlSet = new HashSet<String>();
							urlSet.add(theUrl);
							//So now that we get hold of the final URL to be used we put that into
							//a map keyed by the VDB signature of the synthetic method
							Map<String, Set<String>> vdb2Urls = HashMapFactory.make();
							// Each synthetic method is registered with exactly one URL, keyed by
							// its VDB signature.
							vdb2Urls.put(syntheticMethod.getVdbSignature(), urlSet);
							
							TaintLogger.i().getLogger().info(Messages.getString("framework.method.url", new Object[]{syntheticMethod.getVdbSignature(), theUrl})); //$NON-NLS-1$ //$NON-NLS-1$
						
							F4FActionProcessor.addUrls(vdb2Urls);					
							
							//Call the controller method 
							TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{currentEntryMethod.getSignature()})); //$NON-NLS-1$
							// The returned Local is what the ResponseBody branch writes to the
							// response writer.
							Local returnVariable = syntheticMethod.addCall(currentEntryMethod, methodPosInfo, theParams);
							// This branch and the ResponseBody/RestController branch below are
							// exact opposites, so a method either resolves views or writes its
							// return value, never both.
							if (!containsAnnotation(methodAnnotations, "ResponseBody") && !theBeanInfo.isRestController()){
								//Instantiate the JspEntrypointResolver so that it checks for JSPs
								//in the location of the Java EE web app
								JspEntrypointResolver jspEntrypointResolver = JspEntrypointResolver.make(JavaEEOptions.getPrecompilerInfo(configManager.getOptions()), configManager.getWebContentDir());
								
								Set<String> forwardPathsUsingJavaConfig = HashSetFactory.make();
								if (configManager.getUsingJavaConfig())
									forwardPathsUsingJavaConfig = configManager.getPathsToViewEntrypoints(currentEntryMethod, new AnalysisCache());
								Set<String> forwardPaths = HashSetFactory.make();
								// If the view analysis finds nothing, the Java-config paths are
								// used on their own. Otherwise they are merged in, so duplicates
								// collapse in the set.
								forwardPaths = ModelAndViewUtil.getPathsToViewEntrypoints(currentEntryMethod, new AnalysisCache(), configManager.get25AppConfigInfo(), configManager.getWebContentDir());
								if (forwardPaths.isEmpty()) {
									forwardPaths = forwardPathsUsingJavaConfig;
								} else if (!forwardPathsUsingJavaConfig.isEmpty()) {
									forwardPaths.addAll(forwardPathsUsingJavaConfig);
								}
								
								// The FreeMarker fallback runs only when no view path was found,
								// the return type is exactly java.lang.String, and at least one
								// FreeMarker file is configured. Without all three, no sink call
								// is generated.
								if(forwardPaths.size() == 0){
									//No view was found; check if we have any freemarker files.
									//If no freemarker file is found, no sink calls are generated. This is
									//consistent with our logic for JSP generation.
									boolean returnTypeString = false;
									TypeReference returnType = currentEntryMethod.getReturnType();
									if (returnType.getName().toString().equals("Ljava/lang/String")){ //$NON-NLS-1$
										returnTypeString = true;
									}
									
									if (returnTypeString){
										ArrayList<String> freemarkerFileList = configManager.getFreemarkerFileList();
										if (freemarkerFileList.size() > 0){
											FilePositionInfo returnPosition = Util.getMethodLastPosition(currentEntryMethod, currentClass, configManager.getSourceDirectoryList());
											// When the last position is unavailable, the sink
											// calls fall back to the method's start position.
											if (returnPosition==null){
												//If the last position info for return is not available, then we use the
												//original position info itself.
												returnPosition = methodPosInfo;
											}
											
											//For all the taint entries in the synthetic method, generate call to the sink passing in the 
											//tainted parameter to the writer
											for (Param thisParam:theParams){
												// Only tainted parameters are written to the sink.
												// Locals and parse-call results are not Taint
												// instances and are skipped.
												if (thisParam instanceof Taint){
													
													String typeInVDB = paramTypeMap.get(thisParam);
													generateCallToSinkForTaintParam(thisParam, typeInVDB, syntheticMethod, returnPosition);
												}
											}
										}
									}
								}
								
								for (String forwardPath : forwardPaths){
									// A path not ending in ".jsp" is only logged. It is still
									// checked as a JSP path below.
									if (!forwardPath.endsWith(".jsp"))
										TaintLogger.i().getLogger().info(Messages.getString("framework.failure.unrecognized", new Object[]{forwardPath})); //$NON-NLS-1$
									if (jspEntrypointResolver.isValidJSPPath(forwardPath)){
										//Add a call to the JSP
										String jspEntrypointSignature = jspEntrypointResolver.getJSPEntrypointSig(forwardPath);
										String vdbSignature = VDBJavaUtil.jvmToVDBSignature(jspEntrypointSignature);
										TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{vdbSignature})); //$NON-NLS-1$
										// The JSP entry point receives the synthetic method's
										// request and response formals in that order.
										syntheticMethod.addCall(vdbSignature, methodPosInfo, new Param[]{EnclosingFormal.FIRST, EnclosingFormal.SECOND});
									}else{
										//JSP could not be found, so another warning is printed
										TaintLogger.i().getLogger().info(Messages.getString("framework.view.not.found", new Object[]{forwardPath})); //$NON-NLS-1$
									}
								}
								
								TaintLogger.i().getLogger().info(Messages.getString("framework.generate.syntheticmethod",new Object[]{syntheticMethod.getVdbSignature()})); //$NON-NLS-1$
							}
							
							/*
							 * If the method is not annotated with @ResponseBody, the return value of the method is
							 * consumed when it is resolved to a view.
							 * If it is annotated with @ResponseBody, then write() calls are generated to model the
							 * dataflow.
							 */
							if (containsAnnotation(methodAnnotations, "ResponseBody") || theBeanInfo.isRestController()){
								// The sink is anchored at the method's last position so findings
								// point at the return. It falls back to the start position when
								// that is unavailable.
								FilePositionInfo returnPosition = Util.getMethodLastPosition(currentEntryMethod, currentClass, configManager.getSourceDirectoryList());
								if (returnPosition==null){
									//If the last position info for return is not available, then we use the
									//original position info itself.
									returnPosition = methodPosInfo;
								}
								this.generateCallToSink(returnVariable, syntheticMethod, returnPosition);
							}
							actions.addHighLevelSyntheticMethod(syntheticMethod);
						}							
					}
				}
			}
		}
	}

	/**
	 * Generally all inputs are String. So in certain cases like in where the parameter is
	 * used in Spring server code only when it is converted into a long, int, short, double
	 * etc we need to call the corresponding parse method so that the connectivity of input
	 * parameter is established with the unannotated bit of code.
	 * 
	 * @param paramName
	 * @param targetTypeName
	 * @param method
	 * @param position
	 * @return the tainted parameter, or the result of the parse call on it
	 */
	private Param taintToProperType(String paramName, String targetTypeName, HighLevelSyntheticMethod method, FilePositionInfo position){
		Param result ;
		// A null name yields an anonymous taint rather than a named one.
		if (paramName != null){
			result = Taint.taintWithParamName(paramName);
		}else{
			result = Taint.taint();
		}
		
		// This code should check for java.lang.String as the type of
		// the value being converted from before adding the call.
		// But we need to use the correct TypeFactory instance so would require more restructuring.
		if (targetTypeName.equals("J")){
			result = method.addCall("java.lang.Long.parseLong(java.lang.String):long", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Long.parseLong(java.lang.String):long"})); //$NON-NLS-1$ //$NON-NLS-2$
		}else if (targetTypeName.equals("I")){
			result = method.addCall("java.lang.Integer.parseInt(java.lang.String):int", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Integer.parseInt(java.lang.String):int"})); //$NON-NLS-1$ //$NON-NLS-2$
		}else if (targetTypeName.equals("S")){
			result = method.addCall("java.lang.Short.parseShort(java.lang.String):short", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Short.parseShort(java.lang.String):short"})); //$NON-NLS-1$ //$NON-NLS-2$
		}else if (targetTypeName.equals("B")){
			result = method.addCall("java.lang.Byte.parseByte(java.lang.String):byte", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Byte.parseByte(java.lang.String):byte"})); //$NON-NLS-1$ //$NON-NLS-2$
		}else if (targetTypeName.equals("D")){
			result = method.addCall("java.lang.Double.parseDouble(java.lang.String):double", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Double.parseDouble(java.lang.String):double"})); //$NON-NLS-1$  //$NON-NLS-2$
		}else if (targetTypeName.equals("F")){
			result = method.addCall("java.lang.Float.parseFloat(java.lang.String):float", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Float.parseFloat(java.lang.String):float"})); //$NON-NLS-1$ //$NON-NLS-2$
		}else if (targetTypeName.equals("Ljava/lang/Boolean")){
			result = method.addCall("java.lang.Boolean.valueOf(java.lang.String):java.lang.Boolean", position, result); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{"java.lang.Boolean.valueOf(java.lang.String):java.lang.Boolean"})); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}

	/**
	 * Process the validator for the parameter.
	 * 
	 * @param	currentClass
	 * @param	currentEntryMethod
	 * @param	parameterAnnoList
	 * @param	syntheticMethod
	 * @param	theParams
	 */
	private void processValidators(IClass currentClass, IMethod currentEntryMethod, Collection<Annotation>[] parameterAnnoList, HighLevelSyntheticMethod syntheticMethod, Param[] theParams){
		for (int index = 0; index < currentEntryMethod.getNumberOfParameters(); index++) {
			if (index > 0) {
				// Any annotation whose type name contains "Valid" triggers validator lookup. Index
				// 0 is the receiver, so annotations are read at index - 1.
				for (Annotation anno: parameterAnnoList[index - 1]){//indexed from 0, param id from 1
					if (anno.getType().toString().contains("Valid")){ //$NON-NLS-1$
						TaintLogger.i().getLogger().info(Messages.getString("framework.annotation.found", new Object[]{anno.getType().toString()}));
						//A Valid annotation is found. Process this parameter
						//Now search the information table for validators
						TypeReference paramType = currentEntryMethod.getParameterType(index);
						
						ArrayList<SpringValidator> fieldValidators 
							= configManager.getBeanAndValidatorManager().getValidator(paramType);
				    	if(fieldValidators != null){
				    		/*
				    		 *  Got the validator. Register the validator's synthetic method and
				    		 *  a call to the validator from the controller
				    		 *  
				    		 *  Note:The validator may have a class level annotation like @Component which is not dealt
				    		 *  So we may not have the bean for that class for now.
				    		 */
				    		HighLevelSyntheticMethod classLevelValidateSynMethod = null;
			    			for (SpringValidator validator:fieldValidators){
			    				// Only the first validator in the list contributes. Its
			    				// class-level synthetic method is registered and called, and the
			    				// loop stops there.
			    				if (classLevelValidateSynMethod==null){
			    					FilePositionInfo methodFilePosInfo = Util.getMethodPosition(currentEntryMethod, configManager.getSourceDirectoryList());
			    					classLevelValidateSynMethod = validator.getClassLevelValidateSynMethod();
					    			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.syntheticmethod", new Object[]{classLevelValidateSynMethod.getVdbSignature()})); //$NON-NLS-1$
					    			actions.addHighLevelSyntheticMethod(classLevelValidateSynMethod,false);
					    			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call",new Object[]{classLevelValidateSynMethod.getVdbSignature()})); //$NON-NLS-1$
					    			// The validator's result replaces the argument in theParams,
					    			// so the controller call added afterwards receives the
					    			// validated value. That only works because processValidators
					    			// runs before addCall on the controller method.
					    			Local localValue = syntheticMethod.addCall(classLevelValidateSynMethod.getVdbSignature(),
									methodFilePosInfo, theParams[index]);
					    			theParams[index] = localValue;
					    			
					    			//If class level validator present we dont have to process other fields in the bean
			    					break;
			    				}
			    			}
				    	}
					}
				}
			}
		}
	}
		
	
	/**
	 * Generate a synthetic method Name which will be used for identifying the synthetic method
	 * corresponding to the specified controller method 
	 * @param theMethod
	 * @return the synthetic method signature
	 */
	private String generateSyntheticMethodName(IMethod theMethod){
		String syntheticMethodKey = theMethod.getName().toString();
		Integer num = syntheticMethodNames.get(syntheticMethodKey);
		// The counter is keyed by the bare method name and lives as long as this generator, so it
		// spans every controller class and every mapping annotation. The first "list" gets
		// "AppScan.Synthetic.Spring3.list__entry(...)" and the second gets "list_2__entry(...)",
		// so the VDB signatures used as URL keys stay distinct.
		Integer value = (num == null) ? 1 : (Integer)num + 1;
		syntheticMethodNames.put(syntheticMethodKey, value);

		String syntheticMethodName = (value == 1) ?
				"AppScan.Synthetic.Spring3." + theMethod.getName().toString()
				+ "__entry(javax.servlet.http.HttpServletRequest;javax.servlet.http.HttpServletResponse):void" : //$NON-NLS-1$ //$NON-NLS-2$
			"AppScan.Synthetic.Spring3." + theMethod.getName().toString() +"_"+value //$NON-NLS-1$ //$NON-NLS-2$
			+ "__entry(javax.servlet.http.HttpServletRequest;javax.servlet.http.HttpServletResponse):void"; //$NON-NLS-1$ //$NON-NLS-2$
		
		return syntheticMethodName;
	}
	
	/**
	 * A helper routine that determines if a collection of annotations contain
	 * an annotation whose name contains the given String. 
	 * @param annotations
	 * @param annotationName
	 * @return true if such an annotation is present
	 */
	private boolean containsAnnotation(Collection<Annotation> annotations, String annotationName){
		// This is a substring match, so any annotation type whose name contains the text counts.
		// It returns false for an empty collection.
		for (Annotation annot: annotations){
			if(annot.getType().toString().contains(annotationName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Helper method which generates a call to the Writer.write() method on the writer from ServletResponse.getWriter
	 * @param inputParam
	 * @param synMethod
	 * @param filePositionInfo
	 */
	private void generateCallToSink(Local inputParam, HighLevelSyntheticMethod synMethod, FilePositionInfo filePositionInfo){
		// The write signature is built from the value's declared VDB type, giving
		// "java.io.Writer.write(<type>):void".
		StringBuilder callSig = new StringBuilder("java.io.Writer.write("); //$NON-NLS-1$
		
		//While writing to the writer, we need to pass the write method the var type that we are writing
		callSig.append(inputParam.getDeclaredVDBType());
		callSig.append(")"); //$NON-NLS-1$
		callSig.append(":void"); //$NON-NLS-1$
		
		//Add the call using the inputParam to the write method.
		String callToGetWriterSig = "javax.servlet.ServletResponse.getWriter():java.io.PrintWriter"; //$NON-NLS-1$
		TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callToGetWriterSig})); //$NON-NLS-1$
		// The writer comes from the second enclosing formal, which is the HttpServletResponse in
		// the synthetic signature.
		Local writerObject = synMethod.addCall(callToGetWriterSig, filePositionInfo, new Param[] {EnclosingFormal.SECOND});			
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callSig.toString()}));  //$NON-NLS-1$
		synMethod.addCall(callSig.toString(), filePositionInfo, new Param[] {writerObject, inputParam});
	}
	
	/**
	 * Helper method which generates a call to a write or print method on the writer from ServletResponse.getWriter
	 * @param inputParam
	 * @param paramVDBType
	 * @param synMethod
	 * @param filePositionInfo
	 */
	private void generateCallToSinkForTaintParam(Param inputParam, String paramVDBType, HighLevelSyntheticMethod synMethod, FilePositionInfo filePositionInfo){
		//First, we check the VDB type of the variable that has to be written into the writer
		//If it is a String type, we can use the corresponding method from Writer class. If not,
		//we need to use PrintWriter.print
		
		//We know that the XSS will be on the write() method on the Writer class, so if the
		//supplied variable is a String type, we can directly write. 
		
		if (paramVDBType.contains("String")){ //$NON-NLS-1$
			StringBuilder callSig = new StringBuilder("java.io.Writer.write("); //$NON-NLS-1$
			
			//While writing to the writer, we need to pass the write method the var type that we are writing
			callSig.append(paramVDBType);
			callSig.append(")"); //$NON-NLS-1$
			callSig.append(":void"); //$NON-NLS-1$
			
			//Add the call using the inputParam to the write method.
			String callToGetWriterSig = "javax.servlet.ServletResponse.getWriter():java.io.PrintWriter"; //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callToGetWriterSig})); //$NON-NLS-1$
			Local writerObject = synMethod.addCall(callToGetWriterSig, filePositionInfo, new Param[] {EnclosingFormal.SECOND});			

			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callSig.toString()}));  //$NON-NLS-1$
			synMethod.addCall(callSig.toString(), filePositionInfo, new Param[] {writerObject, inputParam});
		}
		else{
			//The variable is not a string type, so we write into the writer using the print method
			//of the PrintWriter class
			
			String callToGetWriterSig = "javax.servlet.ServletResponse.getWriter():java.io.PrintWriter"; //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callToGetWriterSig})); //$NON-NLS-1$
			Local writerObject = synMethod.addCall(callToGetWriterSig, filePositionInfo, new Param[] {EnclosingFormal.SECOND});			
			
			StringBuilder callSig = new StringBuilder("java.io.PrintWriter.print("); //$NON-NLS-1$
			
			//The print method takes the value as an Object
			callSig.append("java.lang.Object"); //$NON-NLS-1$
			callSig.append(")"); //$NON-NLS-1$
			callSig.append(":void"); //$NON-NLS-1$
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", new Object[]{callSig.toString()}));  //$NON-NLS-1$
			synMethod.addCall(callSig.toString(), filePositionInfo, new Param[] {writerObject, inputParam});
		}
	}

	
}
