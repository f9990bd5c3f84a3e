/*
 * Checks the five method tokenizers on one Java signature. Each one turns its part of the
 * signature into lowercase words joined by single spaces, with dots and semicolons acting as
 * separators and camel case split, so URLDecoder becomes "url decoder".
 */
package com.ibm.appscan.tokenizer;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.vdb.method.JavaMethod;
import com.ibm.appscan.vdb.method.Method;

import org.junit.Test;

/**
 * The token sentence that each tokenizer makes of one method.
 */
public class MethodTokenizerTest {

	@Test
	public void eachTokenizerReadsItsPart() throws Exception {
		Method m = new JavaMethod("java.net.URLDecoder.decode(java.lang.String;java.lang.String):java.lang.String");
		// The all-parts sentence runs in signature order: package, class, name, both arguments,
		// then the return type.
		assertEquals("java net url decoder decode java lang string java lang string java lang string",
				new MethodAllTokenizer().getTokenSentence(m));
		assertEquals("java lang string java lang string", new MethodArgTokenizer().getTokenSentence(m));
		// The class tokenizer drops the package and keeps only the split class name.
		assertEquals("url decoder", new MethodClassTokenizer().getTokenSentence(m));
		assertEquals("decode", new MethodNameTokenizer().getTokenSentence(m));
		assertEquals("java lang string", new MethodReturnTokenizer().getTokenSentence(m));
		// A method with no arguments gives an empty sentence, not null.
		assertEquals("", new MethodArgTokenizer().getTokenSentence(new JavaMethod("java.io.File.getName():java.lang.String")));
	}
}
