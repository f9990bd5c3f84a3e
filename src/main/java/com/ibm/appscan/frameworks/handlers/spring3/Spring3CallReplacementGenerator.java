/*
 * Models Spring MVC model writes as writes to named globals for the taint analysis.
 * generateCallReplacements registers a fixed set of model-setting call signatures, each with a
 * global-name prefix and two argument positions. It then scans every concrete method of the
 * application's non-interface classes for calls to those signatures. Each call whose model-name
 * argument resolves to exactly one string constant gets a CallSiteReplacement that assigns the
 * stored argument to that global, and a global declaration typed by local type inference. The scan
 * ends by handing the replacements to F4FActionProcessor and creating each global through
 * F4FActions.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.analyzers.generic.StringConstantFlow;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.specinfo.ArgToOrigCallExpr;
import com.ibm.appscan.frameworks.specinfo.AssignableSyntheticExpr;
import com.ibm.appscan.frameworks.specinfo.AssignmentExpr;
import com.ibm.appscan.frameworks.specinfo.BeanDecl;
import com.ibm.appscan.frameworks.specinfo.CallSiteReplacement;
import com.ibm.appscan.frameworks.specinfo.GlobalRefExpr;
import com.ibm.appscan.frameworks.specinfo.NonDetSelectionExpr;
import com.ibm.appscan.frameworks.specinfo.NonVoidSyntheticExpr;
import com.ibm.appscan.frameworks.specinfo.ObjectRefExpr;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.frameworks.util.VDBJavaUtil;
import com.ibm.appscan.frameworks.util.WalaUtil;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.analysis.typeInference.TypeInference;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.shrikeCT.AnnotationsReader;
import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.types.annotations.Annotation;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.Iterator2Iterable;
import com.ibm.wala.util.collections.MapUtil;
import com.ibm.wala.util.debug.UnimplementedError;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Spring3CallReplacementGenerator {

	/**
	 * Collaborators fixed at construction: the app supplies the class hierarchy and class
	 * annotations, actions receives the created globals, and configManager supplies source
	 * directories for file positions.
	 */
	private F4FApp app;
	private F4FActions actions;
	private SpringConfigManager configManager;

	/**
	 * Registry filled by replaceCallsWithWritingToGlobals and read by the scan, keyed by the VDB
	 * signature string that F4FActionProcessor.getVDBSig produces for a call target.
	 */
	private final Map<String, WriteToGlobalInfo> callReplacementSig2WriteToGlobalInfo = HashMapFactory.make();

	/**
	 * WALA type-name form, with a leading L and no trailing semicolon, so it can be compared with
	 * TypeName.toString() in isArgumentToMethodOf.
	 */
	private static final String MODEL_AND_VIEW_NAME = "Lorg/springframework/web/servlet/ModelAndView";
	
	/** Info necessary to replace a call with a write to global. */
	public class WriteToGlobalInfo {
		/**
		 * prefix of a global id to which the name taken from a call parameter is appended
		 */
		private String globalNamePrefix;
		
		/** Index of the parameter (starting from 0) which decides the suffix of the global name */
		private int paraIndexToGetGlobalNameSuffix;
		
		/** Index of the parameter (starting from 0) which should be used in the RHS of the global assignment we insert */
		private int paraIndex4RightSideExpr;
		
		/**
		 * Indices are SSA use positions of the call, where position 0 is the receiver or the newly
		 * built object. For example, for addObject(name, value) the prefix "request" with indices
		 * 1 and 2 makes value the right side of global "request.<name>".
		 */
		public WriteToGlobalInfo(String globalNamePrefix, int paraIndexToGetGlobalNameSuffix, int paraIndex4RightSideExpr) {
			this.globalNamePrefix = globalNamePrefix;
			this.paraIndexToGetGlobalNameSuffix = paraIndexToGetGlobalNameSuffix;
			this.paraIndex4RightSideExpr = paraIndex4RightSideExpr;
		}
		public String getGlobalNamePrefix() {
			return globalNamePrefix;
		}
		public int getParaIndexToGetGlobalNameSuffix() {
			return paraIndexToGetGlobalNameSuffix;
		}
		public int getParaIndex4RightSideExpr() {
			return paraIndex4RightSideExpr;
		}
	}
	
	public Spring3CallReplacementGenerator(F4FApp app,F4FActions actions,SpringConfigManager configManager) {
		this.app = app;
		this.actions = actions;
		this.configManager = configManager;
	}
	
	/**
	 * All registrations must happen before the scan, because the scan reads only the registry.
	 * Calling this twice on the same instance throws at the first registration, since every
	 * signature is already present.
	 */
	public void generateCallReplacements() {
		
		// ModelAndView.<init>(::String, ::String, ::Object)void
		String VdbSigForModelAndViewCtor1 = "org.springframework.web.servlet.ModelAndView.&lt;init&gt;(java.lang.String;java.lang.String;java.lang.Object):void";
		// For this constructor, use 0 is the ModelAndView being built, so use 2 is the model-name
		// String and use 3 is the model Object.
		replaceCallsWithWritingToGlobals(VdbSigForModelAndViewCtor1, "request", 2, 3);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelAndViewCtor1,"request"}));
		
		String VdbSigForModelAndViewCtor2 = "org.springframework.web.servlet.ModelAndView.&lt;init&gt;(org.springframework.web.servlet.View;java.lang.String;java.lang.Object):void";
		replaceCallsWithWritingToGlobals(VdbSigForModelAndViewCtor2, "request", 2, 3);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelAndViewCtor2,"request"}));
		
		String VdbSigForAddObject = "org.springframework.web.servlet.ModelAndView.addObject(java.lang.String;java.lang.Object):org.springframework.web.servlet.ModelAndView";
		// For instance methods, use 0 is the receiver, so use 1 is the name argument and use 2 is
		// the value argument.
		replaceCallsWithWritingToGlobals(VdbSigForAddObject, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForAddObject,"request"}));

		String VdbSigForModelMapCtor = "org.springframework.ui.ModelMap.&lt;init&gt;(java.lang.String;java.lang.Object):void";
		replaceCallsWithWritingToGlobals(VdbSigForModelMapCtor, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelMapCtor,"request"}));
		
		String VdbSigForAddAttr = "org.springframework.ui.ModelMap.addAttribute(java.lang.String;java.lang.Object):org.springframework.ui.ModelMap";
		replaceCallsWithWritingToGlobals(VdbSigForAddAttr, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForAddAttr,"request"}));
		
		String VdbSigForModelMapAddObject = "org.springframework.ui.ModelMap.addObject(java.lang.String;java.lang.Object):org.springframework.ui.ModelMap";
		replaceCallsWithWritingToGlobals(VdbSigForModelMapAddObject, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelMapAddObject,"request"}));

		String VdbSigForModelMapPut = "org.springframework.ui.ModelMap.put(java.lang.Object;java.lang.Object):java.lang.Object";
		replaceCallsWithWritingToGlobals(VdbSigForModelMapPut, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelMapPut,"request"}));

		// Plain Map and HashMap puts are registered here, but the scan drops any that are not on a
		// map passed to a ModelAndView constructor.
		String VdbSigForMapPut = "java.util.Map.put(java.lang.Object;java.lang.Object):java.lang.Object";
		replaceCallsWithWritingToGlobals(VdbSigForMapPut, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForMapPut,"request"}));

		String VdbSigForHashMapPut = "java.util.HashMap.put(java.lang.Object;java.lang.Object):java.lang.Object";
		replaceCallsWithWritingToGlobals(VdbSigForHashMapPut, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForHashMapPut,"request"}));

		String VdbSigForModelAddAttribute = "org.springframework.ui.Model.addAttribute(java.lang.String;java.lang.Object):org.springframework.ui.Model";
		replaceCallsWithWritingToGlobals(VdbSigForModelAddAttribute, "request", 1, 2);
		
		TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",new Object[]{VdbSigForModelAddAttribute,"request"}));

		
		generateReplaceCallsWithWritingToGlobals();
	}
	
	/** Registers a call signature whose call sites are to be replaced by a write to a global */
	private void replaceCallsWithWritingToGlobals(String VdbSigForTheCall, String globalNamePrefix, int paraIndexToGetGlobalNameSuffix, int paraIndex4RSE) {
		// Each signature may map to only one write-to-global rule; registering a signature again
		// fails rather than overwriting the earlier rule.
		if (callReplacementSig2WriteToGlobalInfo.containsKey(VdbSigForTheCall))
			throw new IllegalArgumentException("already have a replaceCallsWithWritingToGlobals for calls to " + VdbSigForTheCall);
		callReplacementSig2WriteToGlobalInfo.put(VdbSigForTheCall, new WriteToGlobalInfo(globalNamePrefix, paraIndexToGetGlobalNameSuffix, paraIndex4RSE));
	}
	
	
	// replaces the registered calls in application code with writes to globals and declares those globals
	private void generateReplaceCallsWithWritingToGlobals() {
		// With no registered signatures there is nothing to match, so the class-hierarchy walk is
		// skipped.
		if (callReplacementSig2WriteToGlobalInfo.isEmpty())
			return;
		
		// One cache is shared across all scanned methods, so IR and DefUse built for a method are
		// kept in it during the walk.
		AnalysisCache cache = new AnalysisCache();
		IClassHierarchy cha = app.getClassHierarchy();
		
		Set<BeanDecl> globalBeans = HashSetFactory.make();
		
		// generated call replacements, keyed by the containing method
		Map<String,Set<CallSiteReplacement>> callReplacements = HashMapFactory.make();
		
		for (IClass klass : cha) {
			if (klass.isInterface())
				continue;
			Language lang = klass.getClassLoader().getLanguage();
			// Only classes from the application loader are rewritten; library and primordial
			// classes are left as they are.
			if (!cha.getScope().isApplicationLoader(klass.getClassLoader()))
				continue;

			for (IMethod m : klass.getDeclaredMethods()) {
				if (m.isAbstract())
					continue;
				try {
					IR ir = LangIndependentWalaUtil.getIR(m, cache);
					DefUse du = LangIndependentWalaUtil.getDU(ir, cache);
					// Built lazily, at most once per method, and only when that method yields a
					// replacement.
					TypeInference ti = null;
					for (SSAInstruction instr : Iterator2Iterable.make(ir.iterateNormalInstructions())) {
						if (instr instanceof SSAAbstractInvokeInstruction) {
							SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instr;
							CallSiteReference callSiteRef = call.getCallSite();
							MethodReference targetRef = callSiteRef.getDeclaredTarget();
							// Converting the declared target to a VDB signature lets it be looked
							// up directly in the registry.
							String vdbTargetName = F4FActionProcessor.getVDBSig(targetRef, lang, cha);
							if (callReplacementSig2WriteToGlobalInfo.containsKey(vdbTargetName)) {
								// the Map "put" methods are only handled in the context of ModelAndView
								if (vdbTargetName.equals("java.util.Map.put(java.lang.Object;java.lang.Object):java.lang.Object")
										|| vdbTargetName.equals("java.util.HashMap.put(java.lang.Object;java.lang.Object):java.lang.Object")) {
									// Use 0 is the map receiver; the put is kept only if the same
									// SSA value is also an argument to a ModelAndView constructor
									// call in this method.
									if (!isArgumentToMethodOf(du, call.getUse(0), "<init>", MODEL_AND_VIEW_NAME))
										continue;
								}
							} else {
								// not what we are looking for
								continue;
							}
							
							// ModelMap.put is reported as LinkedHashMap.put
							WriteToGlobalInfo write2GlobalInfo = callReplacementSig2WriteToGlobalInfo.get(vdbTargetName);
							if (vdbTargetName.equals("org.springframework.ui.ModelMap.put(java.lang.Object;java.lang.Object):java.lang.Object"))
								vdbTargetName = "java.util.LinkedHashMap.put(java.lang.Object;java.lang.Object):java.lang.Object";
							// The registry lookup stays keyed by the original signature, so the
							// argument indices come from the ModelMap.put rule even after the
							// rename.
							int modelNameParamLVal = call.getUse(write2GlobalInfo.paraIndexToGetGlobalNameSuffix);
							StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, du);
							Collection<String> modelNames = flow.findIntraprocStringsFlowingToVar(modelNameParamLVal);
							// Zero strings means the name is not a constant within the method, and
							// two or more means different constants reach it on different paths,
							// for example "a" or "b" chosen by a branch. Neither gives a single
							// global, so the call is left unreplaced.
							if (modelNames.size() != 1) {
								// we can't find the string we need, so just ignore this case
								continue;
							}
							String modelName = modelNames.iterator().next();
							// For example, prefix "request" and model name "user" give the global
							// id "request.user".
							String globalId = write2GlobalInfo.globalNamePrefix + "." + modelName;
							
							// reference to the global being written
							AssignableSyntheticExpr lval = null;
							ObjectRefExpr expr;
							// If the class lists the name in @SessionAttributes, the write targets
							// a nondeterministic choice between "request.<name>" and
							// "session.<name>", so either may receive the value.
							if (isSessionAttribute(app, klass, modelName)) {
								Set<GlobalRefExpr> globalRefs = HashSetFactory.make();
								globalRefs.add(GlobalRefExpr.make(globalId));
								globalRefs.add(GlobalRefExpr.make("session." + modelName));
								expr = ObjectRefExpr.make(NonDetSelectionExpr.make(globalRefs), "");
							}
							else
								expr = ObjectRefExpr.make(GlobalRefExpr.make(globalId), "");

							
							// generate a call replacement which writes to the global
							NonVoidSyntheticExpr rval = ArgToOrigCallExpr.make(write2GlobalInfo.getParaIndex4RightSideExpr());
							
							// The file position is the containing method's position, not the
							// call's; the call itself is located by the bytecode index and source
							// line below.
							FilePositionInfo filePosInfo = Util.getMethodPosition(m, configManager.getSourceDirectoryList());
							AssignmentExpr assignment = AssignmentExpr.make(filePosInfo, (AssignableSyntheticExpr)expr, rval);
							int bcIndex = callSiteRef.getProgramCounter();
							// The replacement keeps the target signature, after any
							// ModelMap-to-LinkedHashMap rename, together with the call's bytecode
							// index and source line, so a replacement matches only this call site.
							CallSiteReplacement replacement = CallSiteReplacement.make(vdbTargetName, bcIndex , WalaUtil.getSourceLine(m, callSiteRef), assignment);
							TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call.replacement",new Object[]{vdbTargetName,m.getName().toString()}));
							// Replacements are grouped under the containing method's VDB
							// signature, so one method can hold several replacements.
							MapUtil.findOrCreateSet(callReplacements, F4FActionProcessor.getVDBSig(m.getReference(), lang, cha)).add(replacement);
							
							// need local type inference to find the type of the object we're storing
							if (ti == null)
								ti = TypeInference.make(ir, true);

							// save the global
							TypeReference storedObjType = ti.getType(call.getUse(write2GlobalInfo.getParaIndex4RightSideExpr())).getTypeReference();
							// When inference gives no type reference for the stored value, the
							// global is declared as java.lang.Object.
							final String typeName = storedObjType != null
								? VDBJavaUtil.jvmToVDBType(storedObjType.getName().toString())
								: "java.lang.Object";
							// The global id and inferred type are recorded here; the globals are
							// created only after the whole walk has finished.
							globalBeans.add(BeanDecl.makeWithConcreteType(globalId, typeName, BeanDecl.BeanLifespan.ENTRYPOINT));
						}
					}
				} catch (UnimplementedError e) {
					// Hitting an unimplemented IR feature skips only this method; the scan
					// goes on with the remaining methods and classes.
					continue;
				}
			}
		}
		
		// All replacements are handed over together once every application method has been
		// scanned.
		F4FActionProcessor.addCallReplacements(callReplacements);

		for (BeanDecl global : globalBeans) {
			TaintLogger.i().getLogger().info(Messages.getString("framework.generate.global",new Object[]{global.getId()}));
			// The boolean passed to createGlobal is true exactly when the bean's lifespan is
			// ENTRYPOINT, which is the case for every bean built above.
			actions.createGlobal(global.getId(), global.getType(), global.getLifespan() == BeanDecl.BeanLifespan.ENTRYPOINT);
		}
	}
	
	/** Returns true iff val is used as an argument of a call to method with name methodName on a class with name className */
	private boolean isArgumentToMethodOf(DefUse du, int val, String methodName, String className) {
		// Scans the DefUse uses of val for any invoke whose declared target has the given method
		// name and declaring class; the first match ends the search. Non-invoke uses are ignored,
		// and val is not checked to be at a particular argument position.
		boolean result = false;
		for (SSAInstruction use : Iterator2Iterable.make(du.getUses(val))) {
			if (!(use instanceof SSAAbstractInvokeInstruction)) continue;
			SSAAbstractInvokeInstruction invoke = (SSAAbstractInvokeInstruction) use;
			MethodReference tRef = invoke.getDeclaredTarget();
			if (tRef.getName().toString().equals(methodName) && tRef.getDeclaringClass().getName().toString().equals(className)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private boolean isSessionAttribute(F4FApp app, IClass c, String name) {
		Collection<Annotation> classAnnotations = app.getClassAnnotations(c);
		for (Annotation annot : classAnnotations) {
			String theAnnotTypeName = annot.getType().toString();
			// The annotation is matched by a substring of its type name, not by its full name.
			if (theAnnotTypeName.contains("SessionAttributes")) {
				if ((annot.getNamedArguments().get("value") != null) && (annot.getNamedArguments().get("value") instanceof AnnotationsReader.ArrayElementValue)) {
					AnnotationsReader.ArrayElementValue vals = (AnnotationsReader.ArrayElementValue)annot.getNamedArguments().get("value");
					for (int i=0; i < vals.vals.length; i++) {
						// Each array element is compared through its toString() form with the
						// model name.
						if (vals.vals[i].toString().equals(name))
							return true;
					}
				}
				// Only the first annotation whose type matches is examined; any later one is not
				// checked.
				break;
			}
		}
		return false;
	}
}
