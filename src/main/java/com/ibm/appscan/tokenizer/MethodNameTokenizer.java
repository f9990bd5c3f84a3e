/*
 * Feeds only the method name to the base tokenizer, so "getURLDecoder" yields "get url decoder".
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

/**
 * Tokenizes the method name.
 */
public class MethodNameTokenizer extends BaseMethodTokenizer {

	private static final long serialVersionUID = 1216411053442655857L;

	protected String getMethodSentence_(Method method) {
		return method.getMethodName();
	}
}
