/*
 * Feeds only the return type to the base tokenizer, so "java.lang.String" yields "java lang
 * string".
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

/**
 * Tokenizes the return type.
 */
public class MethodReturnTokenizer extends BaseMethodTokenizer {

	private static final long serialVersionUID = 1871488266758926207L;

	protected String getMethodSentence_(Method method) {
		return method.getReturn();
	}
}
