/*
 * Joins the argument types with spaces before tokenizing. No arguments give empty text and so an
 * empty sentence.
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

/**
 * Tokenizes the argument types, in order.
 */
public class MethodArgTokenizer extends BaseMethodTokenizer {

	private static final long serialVersionUID = 6066643777084787498L;

	protected String getMethodSentence_(Method method) {
		return String.join(" ", method.getArgs());
	}
}
