/*
 * Models one validation constraint on a field of a class, found while Spring 3 code is analysed.
 * The object lazily builds and caches two synthetic methods, one for the field and one for the
 * whole class. Each is named by a signature built from Util.getVDBSignature, and each returns its
 * first argument, so the validated value flows through unchanged. The file position defaults to
 * the declaring class's source file and can be replaced through the setter.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.highlevelapi.synthmethod.EnclosingFormal;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;

public class SpringValidator {
	public enum SpringValidatorType {
		VALIDATOR_MIN, VALIDATOR_MAX, VALIDATOR_SIZE, VALIDATOR_NOTNULL,  VALIDATOR_NOTEMPTY, VALIDATOR_NUMBERFORMAT, VALIDATOR_RANGE, VALIDATOR_VALID
	};
	private SpringValidatorType type;
	private String validatorClassName;
	private String validatorMethodName;
	private IClass clazzToBeValidate;
	private IField fieldToBeValidate;
	private FilePositionInfo filePositioninfo;
	
	private HighLevelSyntheticMethod fieldValidatorSynMethod = null;
	private HighLevelSyntheticMethod classValidatorSynMethod = null;
	
	public SpringValidator(SpringValidatorType type, String validatorParam,
			IField fieldToBeValidate, IClass clazzToBeValidate) {
		this.type = type;
		this.clazzToBeValidate = clazzToBeValidate;
		this.fieldToBeValidate = fieldToBeValidate;
	    //TODO: need to get line number from annotation
		filePositioninfo = FilePositionInfo.make(fieldToBeValidate.getDeclaringClass().getSourceFileName(), 1, 1);	
	}

	public FilePositionInfo getFilePositioninfo() {
		return filePositioninfo;
	}

	public void setFilePositioninfo(FilePositionInfo filePositioninfo) {
		this.filePositioninfo = filePositioninfo;
	}

	public IClass getClazzToBeValidate() {
		return clazzToBeValidate;
	}

	public IField getFieldToBeValidate() {
		return fieldToBeValidate;
	}

	public void setValidatorClassName(String className) {
		// TODO Need to identify validator and method name
		// For now, JSR 303 validators are assumed to be added by default
		// when mvc:annotation-driven is present in the xml file.
		validatorClassName = className;
	}

	// Signature of the field level validator:
	// AppScan.Synthetic.Validator.Spring3.<field>(<class>):<class>
	private String getVdbSignatureForFieldLevelValidator() {
		// For class name "Lcom/x/Form" and field "name" this yields
		// "AppScan.Synthetic.Validator.Spring3.name(com.x.Form):com.x.Form".
		String clazzTypeVDBSig = Util.getVDBSignature(clazzToBeValidate);
		System.out.println(clazzTypeVDBSig);

		String vdbSig = "AppScan.Synthetic.Validator.Spring3." +
		 fieldToBeValidate.getName() + "("
		 + clazzTypeVDBSig + "):" + clazzTypeVDBSig;
		
		return vdbSig;
	}

	// Signature of the class level validator:
	// AppScan.Synthetic.Validator.Spring3.<class with '_' for '.'>(<class>):<class>
	private String getVdbSignatureForClassLevelValidator() {
		String clazzTypeVDBSig = Util.getVDBSignature(clazzToBeValidate);
		System.out.println(clazzTypeVDBSig);

		// Dots become underscores in the method name, e.g.
		// "AppScan.Synthetic.Validator.Spring3.com_x_Form(com.x.Form):com.x.Form".
		String vdbSig = "AppScan.Synthetic.Validator.Spring3." +
		 Util.getVDBSignature(clazzToBeValidate).replace(".","_") + "("
		 + clazzTypeVDBSig + "):" + clazzTypeVDBSig;
		System.out.println("vdbSig = " + vdbSig);
		return vdbSig;
	}
	
	public HighLevelSyntheticMethod getFieldLevelValidateSynMethod() {
		// Built on the first call and reused afterwards, so each validator logs and creates its
		// field-level method only once.
		if (fieldValidatorSynMethod == null)
			fieldValidatorSynMethod = createValidatorSyntheticMethod();
		return fieldValidatorSynMethod;
	}
	
	public HighLevelSyntheticMethod getClassLevelValidateSynMethod() {
		if (classValidatorSynMethod == null)
		{
			TaintLogger.i().getLogger()
			   .info(Messages.getString("framework.generate.syntheticmethod",
					   new Object[] { getVdbSignatureForClassLevelValidator() }));
			// The signature is built again here, identical to the one just logged.
			classValidatorSynMethod = HighLevelSyntheticMethod.make(getVdbSignatureForClassLevelValidator());
			classValidatorSynMethod.setReturnedValue(EnclosingFormal.FIRST);
		}
		return classValidatorSynMethod;
	}
	
	// TODO: Maybe use RegisteredSyntheticMethod instead HighLevelSyntheticMethod	
	private HighLevelSyntheticMethod createValidatorSyntheticMethod() {
		TaintLogger.i().getLogger()
		   .info(Messages.getString("framework.generate.syntheticmethod",
				   new Object[] { getVdbSignatureForFieldLevelValidator() }));
		HighLevelSyntheticMethod validatorSynMethod = HighLevelSyntheticMethod
				.make(getVdbSignatureForFieldLevelValidator());
		// The validator returns its first argument
		switch (type) {
		// All eight constants share this case; the warning branch is reached only by a value not
		// listed here.
		case VALIDATOR_MIN:
		case VALIDATOR_MAX:
		case VALIDATOR_SIZE:
		case VALIDATOR_NOTNULL:
		case VALIDATOR_NOTEMPTY:		
		case VALIDATOR_NUMBERFORMAT:
	    case VALIDATOR_RANGE:
	    case VALIDATOR_VALID:
			// Marks the first formal as the return value, so the checked object passes through the
			// synthetic validator.
			validatorSynMethod.setReturnedValue(EnclosingFormal.FIRST);
			break;
		default:
			TaintLogger.i().getLogger()
					.warn(Messages.getString("framework.failure.validator", new Object[] { " fieldToBeValidate = "
							+ fieldToBeValidate.getName().toString() + ") in file "
							+ filePositioninfo.toString() }));
		}
		return validatorSynMethod;
	}
	
}
