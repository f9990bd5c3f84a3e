/*
 * Builds a synthetic validator method for one model type, named after that type's VDB signature
 * and set to return its first argument. getModelValidateSynMethod caches the method after the
 * first success. It gets the method from createValidatorSyntheticMethod, which gets the name from
 * getVdbSignatureForModelValidator. If the model's generic type cannot be resolved, null comes
 * back and nothing is cached, so the next call tries again.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.EnclosingFormal;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.types.TypeReference;

public class AspDotNetValidator {
  
  private HighLevelSyntheticMethod modelValidatorSynMethod = null;
  private TypeReference modelTypeRef;
  private F4FApp app;
  
  
  public AspDotNetValidator(TypeReference modelTypeRef, F4FApp app) {
    this.modelTypeRef = modelTypeRef;
    this.app = app;
  }
  
  /**
   * Returns null while the signature cannot be built; a non-null result is kept and returned on
   * every later call.
   */
  public HighLevelSyntheticMethod getModelValidateSynMethod(){
    if (modelValidatorSynMethod == null){
      modelValidatorSynMethod = createValidatorSyntheticMethod();
      if (modelValidatorSynMethod == null){
        return null;
      }
      //set return value
      modelValidatorSynMethod.setReturnedValue(EnclosingFormal.FIRST);
    }
    return modelValidatorSynMethod;
  }

  private String getVdbSignatureForModelValidator(){    
    //get actual VDB sig for the model for validation actually recieved.
    try {
      String modelVDBSigActual = DotNetVDBUtil.convertWalaDotNetGenericSig2VDB(modelTypeRef, app.getClassHierarchy());
      //remove generic types
      String modelVDBSig = Utils.removeGenericsFromTypeName(modelVDBSigActual);
      
      // For modelVDBSig "A.Movie" this gives
      // "AppScan.Synthetic.Validator.dotNetMVC.A_Movie(A.Movie):A.Movie"; only the method-name
      // part has its dots replaced by underscores.
      String vdbSig = "AppScan.Synthetic.Validator.dotNetMVC." 
          + modelVDBSig.replace(".", "_") + "(" + modelVDBSig + "):"
          + modelVDBSig;
      System.out.println("vdbSig = " + vdbSig);
      return vdbSig;
    } catch (DotNetVDBUtil.UnresolvedGenericTypeException e) {
      TaintLogger.i().getLogger().warn(Messages.getString("framework.handler.exception",
          new Object[] {e.toString() + Messages.getTraceFromException(e)}));
      return null;
    }
  }  
  
  private HighLevelSyntheticMethod createValidatorSyntheticMethod(){
    String vdbSig = getVdbSignatureForModelValidator();
    if (vdbSig == null){
      return null;
    }

    TaintLogger.i().getLogger().info(Messages.getString("framework.generate.syntheticmethod", new Object[]{vdbSig}));

    HighLevelSyntheticMethod validatorSynMethod = HighLevelSyntheticMethod.make(vdbSig);
    
    //set return value
    validatorSynMethod.setReturnedValue(EnclosingFormal.FIRST);

    return validatorSynMethod;
  }
}
