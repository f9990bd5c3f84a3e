/*
 * Yields a method's class name as its sentence; when that name is null or empty, the class is
 * derived from the signature, or "noclass" is returned.
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

public class MethodClassTokenizer extends BaseMethodTokenizer {

	private static final long serialVersionUID = 7308615440233192418L;

	protected String getMethodSentence_(Method method) throws TokenizerException {
		
		// The signature must contain '(' here, otherwise substring receives -1 and throws.
		if (method.getClassName()==null || method.getClassName().length()==0) {

			System.out.println(method.getSignature());
			
			// Without a class name, take the class from the signature part before the last '.'
			if (method.getSignature().substring(0,method.getSignature().indexOf("(")).indexOf(".") != -1) {			
				// For example, "a.b.C.m(int)" cuts to "a.b.C.m" and then to "a.b.C".
				return method.getSignature().substring(0, method.getSignature().indexOf("(")).substring(0,method.getSignature().substring(0, method.getSignature().indexOf("(")).lastIndexOf("."));
			}
			else {
				// A dot-free prefix such as "m(int)" reaches this branch.
				return "noclass";
			}
		}
		else
			return method.getClassName();
		
		
	}
}
