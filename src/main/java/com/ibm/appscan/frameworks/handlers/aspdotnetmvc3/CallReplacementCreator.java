package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.specinfo.ArgToOrigCallExpr;
import com.ibm.appscan.frameworks.specinfo.AssignableSyntheticExpr;
import com.ibm.appscan.frameworks.specinfo.AssignmentExpr;
import com.ibm.appscan.frameworks.specinfo.BeanDecl;
import com.ibm.appscan.frameworks.specinfo.CallSiteReplacement;
import com.ibm.appscan.frameworks.specinfo.GlobalRefExpr;
import com.ibm.appscan.frameworks.specinfo.NonVoidSyntheticExpr;
import com.ibm.appscan.frameworks.specinfo.ObjectRefExpr;
import com.ibm.appscan.frameworks.specinfo.TaintExpr;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.frameworks.util.WalaUtil;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.analysis.typeInference.TypeInference;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.ClassLoaderImpl;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.Language;
import com.ibm.wala.classLoader.ShrikeClass;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.Iterator2Iterable;
import com.ibm.wala.util.collections.MapUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Scans every concrete, non-abstract application method for calls that match three tables: exact
 * write-to-global signatures, read-from-global patterns and taint-parameter patterns. It builds
 * call-site replacements keyed by the enclosing method and declares the globals they use.
 */
public class CallReplacementCreator {
  
  private F4FApp app;
  private F4FActions actions;
  
  /**
   * Map from vdbSig for original call to WriteToGlobalInfo object.
   */
  private final Map<String,WriteToGlobalInfo> callReplacementSig2WriteToGlobalInfo = HashMapFactory.make();

  /**
   * Map from vdbSig pattern for original call to the index of the parameter to be tainted.
   */
  private final Map<Pattern,Integer> callReplacementSig4TaintParam = HashMapFactory.make();

  /**
   * Patterns of vdbSigs for original calls that read from globals.
   */
  private final List<Pattern> callReplacementSig4ReadFromGlobalInfo = new ArrayList<Pattern>();
  
  /**
   * the signatures for the methods without views.
   */
  private final List<String> methodsWithoutViews = new ArrayList<String>();
  private final Logger taintLogger = TaintLogger.i().getLogger();
    
  public CallReplacementCreator(F4FApp app, F4FActions actions) {
    this.app = app;
    this.actions = actions;
  }
  
  /**
   * Signatures are compared against IMethod.getSignature() of the enclosing method. Duplicates are
   * kept, and the result is always true.
   */
  public boolean addMethodWithoutViews(String signature){
    return this.methodsWithoutViews.add(signature);
  }

  /**
   * Describes one write-to-global replacement. Both indices count the receiver as argument 0.
   */
  public class WriteToGlobalInfo{
    private String globalNamePrefix;
    private int paraIndexToGetGlobalNameSuffix;
    private int paraIndex4RightSideExpr;
    
    
    public WriteToGlobalInfo(String globalNamePrefix, int paraIndexToGetGlobalNameSuffix,
        int paraIndex4RightSideExpr) {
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
  
  
  /**
   * The method to add the method calls to be replaced before generating the call replacements.
   */
  public void generateCallReplacements(){
    // add our original call replacements here before we actually generate them
    addCallReplacementForModelUpdate();
    
    replaceCallsWithWriteToGlobals();
    replaceCallsWithReadFromGlobals();
    
    // Create the call replacement models when done with updating the maps.
    createWAFLForCallReplacements();
  }
 
  /**
   * The defined vdbSigs for the API calls TryUpdateModel(model) and UpdateModel(model) will be added to the  
   * callReplacementSig4TaintParam.
   */
  private void addCallReplacementForModelUpdate(){
    
    // The parentheses around this group are regex syntax, not literal characters. So ".+" also
    // consumes the signature's own parameter-list parentheses, and at least one character must
    // follow the method name.
    String paramVdbSigRegx = ".+";
        
    // = System.Web.Mvc.Controller.TryUpdateModel(.Object):System.Boolean
    String vdbSigRegx4TryUpdateModel = "System\\.Web\\.Mvc\\.Controller\\.TryUpdateModel" 
        + "(" + paramVdbSigRegx + "):System.Boolean";    
    Pattern vdbSigPattern4TryUpdateModel = Pattern.compile(vdbSigRegx4TryUpdateModel);
    // assign the second(index == 1) parameter of the original call as the model containing tainted data
    callReplacementSig4TaintParam.put(vdbSigPattern4TryUpdateModel, new Integer(1));    

    // = System.Web.Mvc.Controller.UpdateModel(.Object):System.Void
    String vdbSigRegx4UpdateModel = "System\\.Web\\.Mvc\\.Controller\\.UpdateModel" 
        + "(" + paramVdbSigRegx + "):System.Void";    
    Pattern vdbSigPattern4UpdateModel = Pattern.compile(vdbSigRegx4UpdateModel);
    callReplacementSig4TaintParam.put(vdbSigPattern4UpdateModel, new Integer(1));
    
  }
  
  /**
   * This method is to assign the hardcoded call replacements to write the value of the model parameter
   * to the preset global variables. The preset global variable is "request.%s", where %s is replaced by the 
   * type of the object to be stored in the global variable.
   * 
   * The signature of these methods are:
   *   View(object)
   *   View(str,obj)
   *   View(IView,obj)
   *   View(str,str,obj)
   *   PartialView(object)
   *   PartialView(str,obj)
   */
  private void replaceCallsWithWriteToGlobals(){
    // add the replacement for "View(System.Object)"
    String vdbSigForViewCtor1 = "System.Web.Mvc.Controller.View(System.Object):System.Web.Mvc.ViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForViewCtor1, "request"}));
    // Indices count the receiver as 0, so the object argument is the last one: 1 for View(object),
    // 2 for View(string, object), 3 for View(string, string, object).
    addCallReplacementWithWritingToGlobal(vdbSigForViewCtor1, "request", 1, 1);

    // add the replacement for "View(System.String;System.Object)"
    String vdbSigForViewCtor2 = "System.Web.Mvc.Controller.View(System.String;System.Object):System.Web.Mvc.ViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForViewCtor2, "request"}));
    addCallReplacementWithWritingToGlobal(vdbSigForViewCtor2, "request", 2, 2);

    // add the replacement for "View(System.Web.Mvc.IView;System.Object)"
    String vdbSigForViewCtor3 = 
        "System.Web.Mvc.Controller.View(System.Web.Mvc.IView;System.Object):System.Web.Mvc.ViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForViewCtor3, "request"}));
    addCallReplacementWithWritingToGlobal(vdbSigForViewCtor3, "request", 2, 2);

    // add the replacement for "View(System.String;System.String;System.Object)"
    String vdbSigForViewCtor4 = 
        "System.Web.Mvc.Controller.View(System.String;System.String;System.Object):System.Web.Mvc.ViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForViewCtor4, "request"}));
    addCallReplacementWithWritingToGlobal(vdbSigForViewCtor4, "request", 3, 3);

    // add the replacement for "PartialView(System.Object)"
    String vdbSigForPartialviewCtor1 = "System.Web.Mvc.Controller.PartialView(System.Object):System.Web.Mvc.PartialViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForPartialviewCtor1, "request"}));
    addCallReplacementWithWritingToGlobal(vdbSigForPartialviewCtor1, "request", 1, 1);
    
    // add the replacement for "PartialView(System.String;System.Object)"
    String vdbSigForPartialviewCtor2 = "System.Web.Mvc.Controller.PartialView(System.String;System.Object):System.Web.Mvc.PartialViewResult";
    TaintLogger.i().getLogger().info(Messages.getString("framework.replace.call.write",
        new Object[] {vdbSigForPartialviewCtor2, "request"}));
    addCallReplacementWithWritingToGlobal(vdbSigForPartialviewCtor2, "request", 2, 2);  
  }
  

  private void replaceCallsWithReadFromGlobals(){
    // HTML helper "get_Model()" returns object set to global for model
    String paramVdbSigRegx = ".+";    
        
    // = System.Web.Mvc.WebViewPage&lt;paramVdbSigRegx&gt;.get_Model():<paramVdbSigRegx>    
    String vdbSigRegx4GetModel = "System\\.Web\\.Mvc\\.WebViewPage&lt;" + paramVdbSigRegx + "&gt;\\.get_Model\\(\\):" + paramVdbSigRegx;    
    Pattern vdbSigPattern4GetModel = Pattern.compile(vdbSigRegx4GetModel);
    callReplacementSig4ReadFromGlobalInfo.add(vdbSigPattern4GetModel);
    
  }
  
  /**
   * Adds a call replacement for a method call
   * @param VdbSigForTheCall fully-qualified VDB signature name of the method call
   * @param globalNamePrefix global variable prefix used to store the value copied in
   *          the specified parameter
   * @param paraIndex index of parameter used to get the global variable name suffix
   * @param paraIndex4RSE index of parameter whose value is being copied to the global
   *           variable
   */
  private void addCallReplacementWithWritingToGlobal(String VdbSigForTheCall, String globalNamePrefix, int paraIndex, 
      int paraIndex4RSE){
    // Each exact signature may be registered only once. A second registration throws and aborts
    // generation.
    if (this.callReplacementSig2WriteToGlobalInfo.containsKey(VdbSigForTheCall)){
      throw new IllegalArgumentException("already have a replaceCallsWithWritingToGlobals for calls to " + VdbSigForTheCall);
    }
    
    this.callReplacementSig2WriteToGlobalInfo.put(VdbSigForTheCall, new WriteToGlobalInfo(globalNamePrefix, paraIndex, paraIndex4RSE));
  }
  
  private void createWAFLForCallReplacements(){    
    // Only the write table is checked. When it is empty, the read and taint tables are skipped as
    // well.
    if (this.callReplacementSig2WriteToGlobalInfo.isEmpty()){
      // we don't have any framework-specific call replacements for .NET MVC 3
      return;
    }
    
    AnalysisCache cache = new AnalysisCache();
    IClassHierarchy cha = app.getClassHierarchy();  
    
    Set<BeanDecl> globalBeans = HashSetFactory.make();
    Map<String, Set<CallSiteReplacement>> callReplacements = HashMapFactory.make();
        
    // for every matching call in the application methods, generate a call replacement
    // and a global var (if global doesn't yet exist)
    for (IClass klass : cha){
      if (klass.isInterface()){
        continue;
      }
      Language lang = klass.getClassLoader().getLanguage();

      
      //only process application scope. 
      if (!cha.getScope().isApplicationLoader(klass.getClassLoader())){
        continue;
      }

      Collection<IMethod> declaredMethods = null;
      try {
        // A class whose methods cannot be listed is skipped entirely.
        declaredMethods = klass.getDeclaredMethods();
      } catch (Exception e) {
        TaintLogger.i().getLogger().info("Cannot get declared methods from class "
            + klass.toString() + ".  Skip.");
        continue;
      }            
      
      for (IMethod method : declaredMethods){
        // do not process abstract method
        if (method.isAbstract()){
          continue;
        }
        
        IR ir = null;
        try {
          // On failure the IR stays null and the method is skipped just below.
          ir = LangIndependentWalaUtil.getIR(method, cache);
        } catch (Exception e) {
          TaintLogger.i().getLogger().info("Cannot retrieve IR for method: " + method.toString() 
              + ".  Skip.");
        }
        
        // Built at most once per method, and only when a write or read replacement matches. The
        // write and read branches share it.
        TypeInference ti = null;
 
        if (ir == null){
          continue;
        }
        
        for (SSAInstruction instr : Iterator2Iterable.make(ir.iterateNormalInstructions())){
          if (instr instanceof SSAAbstractInvokeInstruction){
            SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instr;
            CallSiteReference callSiteRef = call.getCallSite();
            MethodReference targetRef = callSiteRef.getDeclaredTarget();
            
            String vdbTargetName = null;
            try {
              vdbTargetName = F4FActionProcessor.getVDBSig(targetRef, lang, cha);
            } catch (Exception e) {
              taintLogger.info("AspDotNetMvc3Handler::Failed to get targetName for targetRef "
                    + targetRef.toString());
            }     
            
            // Calls whose VDB signature cannot be computed get no replacement of any kind.
            if (vdbTargetName == null){
              continue;
            }
                        
            // In methods registered through addMethodWithoutViews, the prefix test excludes every
            // View and PartialView overload from both the write and the read replacements. The
            // taint replacements below still apply to these methods.
            boolean skipReplacement = (methodsWithoutViews.contains(method.getSignature())
                && (vdbTargetName.startsWith("System.Web.Mvc.Controller.View")
                    || vdbTargetName.startsWith("System.Web.Mvc.Controller.PartialView"))); 
                        
            if (!skipReplacement){
              
              if (this.callReplacementSig2WriteToGlobalInfo.containsKey(vdbTargetName)){
                // add a call replacement for the calls to the method
                  WriteToGlobalInfo write2GlobalInfo = this.callReplacementSig2WriteToGlobalInfo.get(vdbTargetName);
                  
                  // might need this again, so get it lazily
                  if (ti == null){
                    ti = TypeInference.make(ir, true);
                  }
                    
                  // get type of the parameter to store in the global var, which is the model/view data object
                  TypeReference storedObjType = ti.getType(call.getUse(write2GlobalInfo.getParaIndex4RightSideExpr())).getTypeReference();
                  
                  // Falls back to System.Object when the inferred type is null or its conversion
                  // throws.
                  String typeName = "System.Object";
                  
                  if (storedObjType != null){
                    try {
                      typeName = DotNetVDBUtil.convertWalaDotNetGenericSig2VDB(storedObjType, cha); 
                    } catch (Exception e) {                  
                      taintLogger.warn("AspDotNetMvc3Handler::Failed to convert WALA .NET generic Signature "
                      + "to VDB signature. Exception: " + e.toString());
                    }
                  }                  
                      
                  // All generic collection types share the global "request.System.Object",
                  // whatever their element types.
                  if (typeName.startsWith("System.Collections.Generic.")){
                    typeName = "System.Object";                    
                  }
                  
                  // this is the IDs for the write to global
                  String globalId = write2GlobalInfo.globalNamePrefix + "." + typeName;

                  AssignableSyntheticExpr lval = null;

                  // the lhs here is to write to the global variable.
                  lval = ObjectRefExpr.make(GlobalRefExpr.make(globalId), "");  // the fieldName is set to empty string
                  
                  // the rhs is the expr after "=" in the assignment
                  // set rhs as ArgToOriginalCallExpr with non-zero index for the parameter of the original call
                  // since the parameter 0 is the receiver object
                  NonVoidSyntheticExpr rval = ArgToOrigCallExpr.make(write2GlobalInfo.getParaIndex4RightSideExpr());                  
                  
                  FilePositionInfo filePosInfo = getMethodPosition(method);

                  AssignmentExpr assignment = AssignmentExpr.make(filePosInfo, lval, rval);
                  int bcIndex = callSiteRef.getProgramCounter();

                  TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call.replacement",
                      new Object[] {vdbTargetName, method.getName().toString()}));
                          
                  CallSiteReplacement replacement = CallSiteReplacement.make(vdbTargetName,
                      bcIndex, WalaUtil.getSourceLine(method, callSiteRef), assignment);
                                        
                  // Replacements are grouped by the VDB signature of the enclosing method. Each
                  // group is a set, so equal replacements collapse.
                  MapUtil.findOrCreateSet(callReplacements, F4FActionProcessor.getVDBSig(method.getReference(), lang, cha)).add(replacement);
                  globalBeans.add(BeanDecl.makeWithConcreteType(globalId, typeName,
                      BeanDecl.BeanLifespan.ENTRYPOINT));
              }
              
              for (int i=0; i < callReplacementSig4ReadFromGlobalInfo.size(); i++){
                Pattern currPattern = callReplacementSig4ReadFromGlobalInfo.get(i);

                if (vdbTargetName == null){
                  break;
                }
                
                Matcher currMatcher = currPattern.matcher(vdbTargetName);
                
                if (currMatcher.matches()){

                  // Index -1 targets the original call's return value, so the call's result is
                  // assigned from the global.
                  AssignableSyntheticExpr lhs = ArgToOrigCallExpr.make(-1);
                                
                  if (ti == null){
                    ti = TypeInference.make(ir, true);
                  }

                  // get the global VAR name by the return type
                  String returnParamType = vdbTargetName.substring(vdbTargetName.lastIndexOf(":") + 1);
                  if (returnParamType.startsWith("System.Collections.Generic.")){
                    returnParamType = "System.Object";
                  }
                  String globalVariableName = "request." + returnParamType;
                  
                  NonVoidSyntheticExpr rhs = ObjectRefExpr.make(GlobalRefExpr.make(globalVariableName), "");
                  
                  FilePositionInfo filePosInfo = getMethodPosition(method);

                  AssignmentExpr assignment = AssignmentExpr.make(filePosInfo, lhs, rhs);
                  int bcIndex = callSiteRef.getProgramCounter();

                  TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call.replacement",
                      new Object[] {vdbTargetName, method.getName().toString()}));
                          
                  CallSiteReplacement replacement = CallSiteReplacement.make(vdbTargetName,
                      bcIndex, WalaUtil.getSourceLine(method, callSiteRef), assignment);
                                        
                  MapUtil.findOrCreateSet(callReplacements, F4FActionProcessor.getVDBSig(method.getReference(), lang, cha)).add(replacement);
                  
                  TypeReference storedObjType = ti.getType(call.getReturnValue(0)).getTypeReference();
                  
                  String typeName = "System.Object";
                  
                  if (storedObjType != null){
                    try {
                      typeName = DotNetVDBUtil.convertWalaDotNetGenericSig2VDB(storedObjType, cha); 
                    } catch (Exception e) {                  
                      taintLogger.warn("AspDotNetMvc3Handler::Failed to convert WALA .NET generic Signature "
                      + "to VDB signature. Exception: " + e.toString());
                    }
                  }                  
                      
                  if (typeName.startsWith("System.Collections.Generic.")){
                    typeName = "System.Object";                    
                  }
                  
                  globalBeans.add(BeanDecl.makeWithConcreteType(globalVariableName, typeName,
                      BeanDecl.BeanLifespan.ENTRYPOINT));
                  
                }              
              }
            }
            
            // Runs for every resolved call, whether or not skipReplacement is set. A name
            // rewritten inside this loop is what the remaining patterns are matched against.
            Set<Pattern> patternSet = callReplacementSig4TaintParam.keySet();
            Iterator<Pattern> iter = patternSet.iterator();
            
            while (iter.hasNext()){
              Pattern currPattern = iter.next();
              
              if (vdbTargetName == null){
                break;
              }
              
              Matcher currMatcher = currPattern.matcher(vdbTargetName);
              Integer taintedParamIndex = callReplacementSig4TaintParam.get(currPattern);
              
              if (currMatcher.matches()){

                FilePositionInfo filePosInfo = getMethodPosition(method);

                AssignableSyntheticExpr lhs = ArgToOrigCallExpr.make(taintedParamIndex);
                // The tainted value is attributed to a parameter named "model".
                NonVoidSyntheticExpr rhs = TaintExpr.makeForParameter("model");
                AssignmentExpr assignment = AssignmentExpr.make(filePosInfo, lhs, rhs);
                int bcIndex = callSiteRef.getProgramCounter();
                
                // for TryUpdateModel(...) and UpdateModel(...), insert the model type
                // taken from the first parameter as the generic argument of the signature
                if(vdbTargetName.startsWith("System.Web.Mvc.Controller.TryUpdateModel")){
                  // Inserts the first parameter's type as the generic argument. For
                  // "System.Web.Mvc.Controller.TryUpdateModel(A.Movie):System.Boolean", start
                  // indexes the "(" and end the ")" (or the first ';' when there are more
                  // parameters). That gives "A.Movie" and the name
                  // "...TryUpdateModel&lt;A.Movie>(A.Movie):System.Boolean".
                  int start = "System.Web.Mvc.Controller.TryUpdateModel".length();
                  int end = vdbTargetName.indexOf(";");
                  // indexOf returns -1 when there is no ';', so the search falls back to the
                  // closing parenthesis.
                  end = end > 0 ? end : vdbTargetName.indexOf(")");
                  
                  // parameter type name in its vdb signature
                  if (start > 0 && end > 0 && (start+1) < end){
                    String tModelTypeVdbSig = vdbTargetName.substring(start+1, end);                    
                    vdbTargetName = "System.Web.Mvc.Controller.TryUpdateModel&lt;" + tModelTypeVdbSig + ">" + vdbTargetName.substring(start);
                    System.out.println("update vdbTargetName for TryUpdateModel = " + vdbTargetName);
                  }else{
                    taintLogger.warn("AspDotNetMvc3Handler::Failed to upate the VDB signature for "
                        + "TryUpdateModel(). Its VdbSig = " + vdbTargetName);
                  }
                }
                
                // "System.Web.Mvc.Controller.UpdateModel" is not a prefix of a TryUpdateModel
                // name, rewritten or not, so at most one of these two blocks changes the name.
                if (vdbTargetName.startsWith("System.Web.Mvc.Controller.UpdateModel")){
                  int start = "System.Web.Mvc.Controller.UpdateModel".length();
                  int end = vdbTargetName.indexOf(";");
                  end = end > 0 ? end : vdbTargetName.indexOf(")");
                  
                  // parameter type name in its vdb signature
                  if (start > 0 && end > 0 && (start+1) < end){
                    String tModelTypeVdbSig = vdbTargetName.substring(start+1, end);                    
                    vdbTargetName = "System.Web.Mvc.Controller.UpdateModel&lt;" + tModelTypeVdbSig + ">" + vdbTargetName.substring(start);
                    System.out.println("update vdbTargetName for UpdateModel = " + vdbTargetName);
                  }else{
                    taintLogger.warn("AspDotNetMvc3Handler::Failed to upate the VDB signature for "
                        + "UpdateModel(). Its VdbSig = " + vdbTargetName);
                  }
                }
                    
                TaintLogger.i().getLogger().info(Messages.getString("framework.generate.call.replacement",
                    new Object[] {vdbTargetName, method.getName().toString()}));                
                
                CallSiteReplacement replacement = CallSiteReplacement.make(vdbTargetName,
                    bcIndex, WalaUtil.getSourceLine(method, callSiteRef), assignment);

                MapUtil.findOrCreateSet(callReplacements, F4FActionProcessor.getVDBSig(method.getReference(), lang, cha)).add(replacement);                
              }
            }            
          }
        }           
      }      
    }

    // Replacements are handed over once, after every class has been scanned.
    F4FActionProcessor.addCallReplacements(callReplacements);

    // add globals    
    for (BeanDecl global : globalBeans){
      taintLogger.info(Messages.getString("framework.generate.global", new Object[]{global.getId()}));
      // Every global declared here has ENTRYPOINT lifespan, so the flag is always true.
      this.actions.createGlobal(global.getId(), global.getType(), 
          (global.getLifespan() == BeanDecl.BeanLifespan.ENTRYPOINT));      
    }        
  }
  
  /**
   * Get file name and line number info for the specified method.
   * 
   * @param method
   * @return source location of the start of the specified method
   */
  public FilePositionInfo getMethodPosition(IMethod method){
    // Stays null unless the declaring class is a ShrikeClass whose loader is a ClassLoaderImpl
    // with a known source file name.
    FilePositionInfo posInfo = null;
    if (method.getDeclaringClass() instanceof ShrikeClass) {
      ShrikeClass sc = (ShrikeClass) method.getDeclaringClass();
      IClassLoader classLoader = sc.getClassLoader();
      if (classLoader instanceof ClassLoaderImpl) {
        String filePath = ((ClassLoaderImpl)classLoader).getSourceFileName(sc);
        if (filePath != null) {
          // Uses the line of bytecode index 0 and column 0 as the method's start.
          posInfo = FilePositionInfo.make(filePath, method.getLineNumber(0), 0);
        }
      }
    }
    
    return posInfo;
  }
}
