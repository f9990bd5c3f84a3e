package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Local;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Param;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Taint;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.shrikeCT.AnnotationsReader;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;
import com.ibm.wala.util.collections.HashMapFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is used to create synthetic method entry points for ASP.NET.
 */
public class SyntheticMethodCreator {

	private F4FActions f4fActions = null;
	private F4FApp f4fApp = null;
	private EntrypointCreator entrypointCreator = null;
	private int counter = 0;

	private final Logger taintLogger = TaintLogger.i().getLogger();

	// Map of ASP.NET model type VDB signature to Validator
	private Map<String, AspDotNetValidator> validatorMap = new HashMap<String, AspDotNetValidator>();

	public SyntheticMethodCreator(F4FApp f4fApp, F4FActions f4fActions, EntrypointCreator entrypointCreator) {
		this.f4fActions = f4fActions;
		this.f4fApp = f4fApp;
		this.entrypointCreator = entrypointCreator;
	}

	/**
	 * Creates a synthetic method for control method
	 * 
	 * @param controllerClass
	 * @param actionMethod
	 * @param viewPossibleClasses the view classes executed after the action method.
	 */
	public void CreateSyntheticMethod(IClass controllerClass, IMethod actionMethod, Set<IClass> viewPossibleClasses) {
		try {
			
			taintLogger.info(Messages.getString("framework.class.found", controllerClass.getName().toString()));
			taintLogger.info(Messages.getString("framework.method.found", actionMethod.getName().toString()));
			String controllerVdb = F4FActionProcessor.getVDBTypeName(controllerClass);
			FilePositionInfo methodFilePosInfo = Utils.getMethodPosition(actionMethod);

			// make a name for the synethic method
			counter++;
			// The counter makes each signature unique even when one controller has several actions
			// with the same name, such as overloads. Dots in the controller name become
			// underscores. Example: controller "Shop.HomeController", action "Index", third call
			// gives "AppScan.Synthetic.dotNetMVC.Shop_HomeController_Index_3():System.Void". The
			// counter belongs to this instance, so names are unique only within one creator.
			String hlVdb = "AppScan.Synthetic.dotNetMVC."+controllerVdb.replace(".","_")+"_"
					+actionMethod.getName().toString()+"_"+counter+"():System.Void";
			taintLogger.info(Messages.getString("framework.begin.syntheticmethod", hlVdb));
			HighLevelSyntheticMethod hlMethod = HighLevelSyntheticMethod.make(hlVdb);;
			
			// create parameters
			Param[] theParams = new Param[actionMethod.getNumberOfParameters()];
			int numParameters = actionMethod.getNumberOfParameters();
			try {
				AnalysisCache cache = new AnalysisCache();
				IR controllerMethodIR = null;  //can be used later to get param names from non-instance methods.
				controllerMethodIR = LangIndependentWalaUtil.getIR(actionMethod, cache );
				//loop through parameters. The index begins at 1 to skip the this pointer.
				for(int i=1; i < numParameters; i++) {

					IClass theClassType = f4fApp.getClassHierarchy().lookupClass(actionMethod.getParameterType(i));  //returns null for  String or int parameters, works for byte[]
					String theParamName = null;
					if(actionMethod.hasLocalVariableTable()) {
						// Names come from the local-variable table at instruction index 0 and may
						// be null. A null name leaves paramFieldName null as well, which gives
						// unnamed taints.
						theParamName = controllerMethodIR.getLocalNames(0, controllerMethodIR.getParameter(i))[0]; //may be null
					}
					else {
						theParamName = "parameter_" + i;
					}
					
					if(theClassType == null) {
						//for int and String and Array they go here....
						taintLogger.info("Inside SyntheticMethodCreator#CreateSyntheticMethod(), looping through parameters.  theClassType of this parameter is null!!  Skipping...");
					} 
					else {
						TypeReference classTypeRef = theClassType.getReference();
						if(classTypeRef == null) {
							taintLogger.info("Inside SyntheticMethodCreator#CreateSyntheticMethod(), looping through parameters.  classTypeRef of this parameter is null!!  Skipping...");
							
						} 
						else if(classTypeRef.isClassType() && (!theClassType.getName().toString().startsWith("System", 1)) && containsAttributeBindExclude(theClassType, f4fApp, actionMethod, i-1)) { 
							//if the parameter of the controller method is a custom class.
							//then synthesize that class's data members as locals and replace the param
							//in the call to the controller method with a local.

							TypeReference paramType = actionMethod.getParameterType(i);
							// Used when the parameter type is null or the generic-signature
							// conversion throws.
							String paramTypeName = "System.Object";
							if (paramType != null) {
								try {
									paramTypeName = DotNetVDBUtil.convertWalaDotNetGenericSig2VDB(paramType, f4fApp.getClassHierarchy());
								} catch (Exception e) {
									taintLogger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
								}
							}

							Local theLocal = hlMethod.newLocal(paramTypeName);
							TaintLogger.i().getLogger().info(Messages.getString("framework.generate.local", theLocal.getName()));
							for(IField field : theClassType.getAllInstanceFields()){
								//TODO: arrays, dictionaries, multidimensional arrays and generic types are not handled here.
								if (!isBindExcluded(theClassType, f4fApp, field.getName().toString(), 
										actionMethod, i-1)) { //skips fields excluded by a Bind attribute
									String paramFieldName = null; 
									if(theParamName != null) {
										paramFieldName = theParamName + "." + field.getName().toString();
									}
									taintLogger.info(Messages.getString("framework.taint.found", "parameter "+i+" "+paramFieldName));
									taintLogger.info(Messages.getString("framework.generate.write", theLocal.getName()));
									// The field's own type name is passed, so primitive fields
									// also get the Parse conversion.
									hlMethod.addInstanceVariableWrite(theLocal, field, taintToProperType(paramFieldName, field.getFieldTypeReference().getName().toString(), hlMethod, methodFilePosInfo), null); 
								}
							}
							// The local that holds the tainted fields replaces the parameter in
							// the call to the action.
							theParams[i] = theLocal;
						} 
						else {
							taintLogger.info(Messages.getString("framework.taint.found", "parameter "+i+" "+theParamName));
							theParams[i] = taintToProperType(theParamName, actionMethod.getParameterType(i).getName().toString(), hlMethod, methodFilePosInfo); 
						}
					}
				} //end looping through parameters.
			
			} catch (Exception e) {  
				//may be a null pointer if parameter null error, etc....
				String txt = "";
				if (e.getMessage() != null) {
					txt = e.getMessage();
				}
				taintLogger.warn(Messages.getString("framework.handler.exception", txt ));
				taintLogger.warn(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
			}
			
			//TODO add controller method return type
			taintLogger.info(Messages.getString("framework.generate.call", actionMethod.getName().toString()));
			Local returnVariable = hlMethod.addCall(actionMethod, methodFilePosInfo, theParams);

			//If the return type of control method is String, then simply display it in the view as a string
			if(returnVariable != null && returnVariable.getDeclaredVDBType().equals("System.String")) {
				// Slot 1 takes the returned string. Slot 0 stays null, matching the this position
				// used in theParams.
				Param[] responseParams = new Param[2];
				responseParams[1] = returnVariable;
				String vdbWrite = "System.Web.HttpResponse.Write(System.String):System.Void";
				taintLogger.info(Messages.getString("framework.generate.call", vdbWrite));
				hlMethod.addCall(vdbWrite, methodFilePosInfo, responseParams);
			}
			
			//create urls list for this method from routes/controller/Action
			String theUrl = Utils.GetUrl(controllerClass, actionMethod);
			Set<String> urlSet = new HashSet<String>();
			urlSet.add(theUrl);
			Map<String,Set<String>> vdb2Urls = HashMapFactory.make();
			// Each synthetic method is mapped to exactly one URL, built from the controller and
			// action.
			vdb2Urls.put(hlMethod.getVdbSignature(), urlSet);
			taintLogger.info(Messages.getString("framework.method.url", hlMethod.getVdbSignature(), theUrl));
			F4FActionProcessor.addUrls(vdb2Urls);

			//TODO: FOR VIEW, if the view has a query in it, we need to pass it to the url so it can be scanned!
			
			// handle view
			if (viewPossibleClasses != null && !viewPossibleClasses.isEmpty()) {
				IClass viewClass = null;
				// Every possible view is executed in turn, in the set's iteration order, after the
				// action call.
				for (Iterator<IClass> viewClassesIterator = viewPossibleClasses.iterator(); viewClassesIterator.hasNext();) {
					viewClass = viewClassesIterator.next();
					addSingleViewExecution(hlMethod, methodFilePosInfo, viewClass); // executes the view.

				}
			}
			taintLogger.info(Messages.getString("framework.generate.syntheticmethod", hlMethod.getVdbSignature()));
			// Registration comes last. Any exception caught by the outer handler before this line
			// drops the whole synthetic method.
			f4fActions.addHighLevelSyntheticMethod(hlMethod);
		} catch (Exception e) {  

			String txt = "";
			if (e.getMessage() != null) {
				txt = e.getMessage();
			}
			taintLogger.error(Messages.getString("framework.handler.exception", txt ));
			taintLogger.error(Messages.getString("framework.handler.exception", e.toString() + Messages.getTraceFromException(e)));
		}
	}

	// handle one view
	private void addSingleViewExecution(HighLevelSyntheticMethod hlMethod, FilePositionInfo methodFilePosInfo, IClass viewClass) {
		String viewVdb = null;
		if(viewClass != null) {
			viewVdb = F4FActionProcessor.getVDBTypeName(viewClass);
			if(viewVdb != null) {
				String executeVdb = viewVdb + ".Execute():System.Void";
				Param[] emptyParams = new Param[0];
				taintLogger.info(Messages.getString("framework.generate.call",executeVdb));
				hlMethod.addCall(executeVdb, methodFilePosInfo, emptyParams);
				// Execute is now reached through this synthetic method, so it is kept from
				// becoming an entry point of its own.
				entrypointCreator.addExcludedEntrypoint(executeVdb);
			}
		}
	}
	
	/**
	 * Taints the parameter and, for primitive target types, converts it with the matching Parse call.
	 * @param paramName
	 * @param targetTypeName
	 * @param method
	 * @param position
	 * @return the tainted value of the target type
	 */
	private Param taintToProperType(String paramName, String targetTypeName, HighLevelSyntheticMethod method, FilePositionInfo position) {
		// Type names arrive in the WALA internal form: "P" marks the primitive kinds and Decimal
		// is matched as "LSystem/Decimal". For a matched type the taint goes through the matching
		// Parse call and the Parse result is returned. Any other type, and a null name, gets the
		// raw taint. Without a parameter name the taint is unnamed.
		Param o = paramName != null ? Taint.taintWithParamName(paramName) : Taint.taint();
		if (targetTypeName != null) {
			if(targetTypeName.equals("PSystem/Double")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Double.Parse(System.String):System.Double"));
				o = method.addCall("System.Double.Parse(System.String):System.Double", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Single")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Single.Parse(System.String):System.Single"));
				o = method.addCall("System.Single.Parse(System.String):System.Single", position, new Param[]{o});
			} else if(targetTypeName.equals("LSystem/Decimal")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Decimal.Parse(System.String):System.Decimal"));
				o = method.addCall("System.Decimal.Parse(System.String):System.Decimal", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/UInt64")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.UInt64.Parse(System.String):System.UInt64"));
				o = method.addCall("System.UInt64.Parse(System.String):System.UInt64", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Int64")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Int64.Parse(System.String):System.Int64"));
				o = method.addCall("System.Int64.Parse(System.String):System.Int64", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/UInt32")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.UInt32.Parse(System.String):System.UInt32"));
				o = method.addCall("System.UInt32.Parse(System.String):System.UInt32", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Int32")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Int32.Parse(System.String):System.Int32"));
				o = method.addCall("System.Int32.Parse(System.String):System.Int32", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/UInt16")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.UInt16.Parse(System.String):System.UInt16"));
				o = method.addCall("System.UInt16.Parse(System.String):System.UInt16", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Int16")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Int16.Parse(System.String):System.Int16"));
				o = method.addCall("System.Int16.Parse(System.String):System.Int16", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Byte")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Byte.Parse(System.String):System.Byte"));
				o = method.addCall("System.Byte.Parse(System.String):System.Byte", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/SByte")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.SByte.Parse(System.String):System.SByte"));
				o = method.addCall("System.SByte.Parse(System.String):System.SByte", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Char")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Char.Parse(System.String):System.Char"));
				o = method.addCall("System.Char.Parse(System.String):System.Char", position, new Param[]{o});
			} else if(targetTypeName.equals("PSystem/Boolean")) {
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call", "System.Boolean.Parse(System.String):System.Boolean"));
				o = method.addCall("System.Boolean.Parse(System.String):System.Boolean", position, new Param[]{o});
			}
		}
		return o;
	}


	/**
	 * Check if the class or the parameter has a [BindAttribute] with an Exclude argument.
	 * Returns true if such an attribute exists.  Otherwise return false.
	 * @param theClass  always a class
	 * @param app
	 * @param method
	 * @param paramNumber
	 * @return
	 */
	private static boolean containsAttributeBindExclude(IClass theClass, F4FApp app, IMethod method, int paramNumber) {
		// Class-level attributes are checked first, then those on the parameter. Only the presence
		// of an Exclude named argument counts, not its value. paramNumber is zero-based and does
		// not count this.
		final String bindAttributeName = "LSystem/Web/Mvc/BindAttribute";
		Collection<Annotation> elementAnnotations = null;

		//Get class-level annotations and see if any class level BindExclude on the custom class
		elementAnnotations = app.getClassAnnotations(theClass);
		if(elementAnnotations != null) {
			for(Annotation annotation : elementAnnotations) {
				
				if(annotation.getType().getName().toString().equals(bindAttributeName)) { //BindAttribute
					TaintLogger.i().getLogger().info(Messages.getString("framework.attribute.found", annotation.getType().getName().toString()));
					Map<String, AnnotationsReader.ElementValue> namedArgs = annotation.getNamedArguments();
					if(namedArgs != null && namedArgs.containsKey("Exclude")) {
						TaintLogger.i().getLogger().info(Messages.getString("framework.attribute.found", "Exclude"));
						return true;
					}
				}
			}
		}

		// The parameter-level check runs only when no class-level BindAttribute carries Exclude.
		Collection<Annotation>[] paramAnnotations = app.getMethodParametersAnnotations(method);
		// The annotation collection for paramNumber must not be null, or the loop throws.
		for(Annotation annotation : paramAnnotations[paramNumber]) {
			if(annotation.getType().getName().toString().equals(bindAttributeName)) {
				Map<String, AnnotationsReader.ElementValue> namedArgs = annotation.getNamedArguments();
				if(namedArgs != null && namedArgs.containsKey("Exclude")) {
					TaintLogger.i().getLogger().info(Messages.getString("framework.attribute.found", "Exclude"));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if a [BindAttribute] on the class or the parameter excludes the given field.
	 * Returns true if the field is excluded.  Otherwise return false.
	 * @param element
	 * @param app
	 * @param fieldName
	 * @param method
	 * @param paramNumber
	 * @return
	 */
	private static boolean isBindExcluded(IClass element, F4FApp app, String fieldName, IMethod method, int paramNumber) {
		// Same lookup order as containsAttributeBindExclude, but the field must appear in an
		// Exclude list to count.
		final String bindAttributeName = "LSystem/Web/Mvc/BindAttribute";
		Collection<Annotation> elementAnnotations = null;

		//Get class-level annotations and see if any class level BindExclude on the custom class
		elementAnnotations = app.getClassAnnotations(element);
		if(elementAnnotations != null) {
			for(Annotation annotation : elementAnnotations) {
				if(annotation.getType().getName().toString().equals(bindAttributeName)) { //BindAttribute
					TaintLogger.i().getLogger().info(Messages.getString("framework.attribute.found", annotation.getType().getName().toString()));
					if(attributeExcludes(annotation, fieldName)){
						return true;
					}
				}
			}
		}

		Collection<Annotation>[] paramAnnotations = app.getMethodParametersAnnotations(method);
		for(Annotation annotation : paramAnnotations[paramNumber]) {
			if(annotation.getType().getName().toString().equals(bindAttributeName) && attributeExcludes(annotation, fieldName)) {
				return true;
			}
		}

		return false;
	}

	private static boolean attributeExcludes(Annotation annotation, String fieldName){
		Map<String, AnnotationsReader.ElementValue> namedArgs;
		String paramFormat;
		if(annotation != null) {
			namedArgs = annotation.getNamedArguments();
			if(namedArgs != null && namedArgs.containsKey("Exclude")) {
				// The string form of the Exclude value is split on commas without trimming, so "A,
				// B" yields "<A>" and "< B>". Each entry, wrapped in angle brackets, is matched as
				// a substring of the field name. A field named plainly "A" therefore never
				// matches, and "<A>" matches any field name that contains it.
				String[] values = namedArgs.get("Exclude").toString().split(",");
				for(int i=0; i< values.length; i++) {
					paramFormat = "<" + values[i] +">";
					if(fieldName.contains(paramFormat)) {
						TaintLogger.i().getLogger().info(Messages.getString("framework.attribute.found", "Exclude"+paramFormat));
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void handleValidators(IMethod actionMethod, IClass actionMethodClazz,
			HighLevelSyntheticMethod caller, Param[] theParams) {
		// Abstract actions have no body to validate against.
		if(actionMethod.isAbstract()) return;
		//Start the loop from index 1 as 0 is for "this".
		for (int index = 1; index < actionMethod.getNumberOfParameters(); index++) {
			TypeReference typeRef = actionMethod.getParameterType(index);//parameter
			TypeReference modelTypeRef = typeRef;
			//Assumes the model parameter has the same index as the method parameter.
			int indexOfModelParam = index;
			// The model is assumed to sit at the same index as the action parameter.
			HighLevelSyntheticMethod validatorSynMethod = getValidateSynMethodForModel(modelTypeRef);
			if(validatorSynMethod != null) {//We have validateSynMethod so prepare to add code to do validation.
				FilePositionInfo methodFilePosInfo = Utils.getMethodPosition(actionMethod);
				taintLogger.info(Messages.getString("framework.generate.call", validatorSynMethod.getVdbSignature()));
				Local localValue =
						caller.addCall(validatorSynMethod.getVdbSignature(), methodFilePosInfo, new Param[] {
							//index will contain the same parameter number as the method.
							theParams[indexOfModelParam]
						});
				//We need to set localValue back and assign it back to its original parameter.
				theParams[indexOfModelParam] = localValue;
			}
		}
	}

	/**
	 * Validator methods are cached by the model's VDB signature, so each one is built and
	 * registered at most once. A null result is not cached, so that model is tried again on every
	 * request.
	 */
	private HighLevelSyntheticMethod getValidateSynMethodForModel(TypeReference modelTypeRef) {
		String modelVdbSig = Utils.getVDBSignature(modelTypeRef);
		//We won't add validate method twice for same model. We will check for dups here and bail out.
		if(validatorMap.containsKey(modelVdbSig)) {
			//if this exists then we have already added validator method. Just use it.
			return validatorMap.get(modelVdbSig).getModelValidateSynMethod();
		}
		//Initialize Validator
		AspDotNetValidator validator = new AspDotNetValidator(modelTypeRef, f4fApp);
		HighLevelSyntheticMethod validatorSynMethod = validator.getModelValidateSynMethod();
		if(validatorSynMethod != null) {
			taintLogger.info(Messages.getString("framework.generate.syntheticmethod", validatorSynMethod.getVdbSignature()));
			// The false flag is passed through unchanged from here; the trailing note explains why
			// the method is registered.
			f4fActions.addHighLevelSyntheticMethod(validatorSynMethod, false); //add to F4Actions so that its calls will be added.
			validatorMap.put(modelVdbSig, validator);
			return validatorSynMethod;
		}
		return null;
	}


}
