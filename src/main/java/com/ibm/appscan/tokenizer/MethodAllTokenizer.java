/*
 * Feeds the full signature text to the base tokenizer, so package, class, name, argument and
 * return words share one sentence.
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

/**
 * Tokenizes the whole signature (package, class, name, argument types and return type).
 */
public class MethodAllTokenizer extends BaseMethodTokenizer {

	private static final long serialVersionUID = 1209484115993643947L;

	protected String getMethodSentence_(Method method) {
		return method.getSignature();
	}
}
