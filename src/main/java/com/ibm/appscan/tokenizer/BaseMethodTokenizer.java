/*
 * Reduces one text part of a method to lower-case words. A subclass returns the raw text, and
 * getTokenSentence splits it on runs of non-alphanumerics, then at camel-case boundaries. Empty
 * pieces are dropped and the rest joined with single spaces.
 */
package com.ibm.appscan.tokenizer;

import com.ibm.appscan.vdb.method.Method;

import java.io.Serializable;
import java.util.Locale;

/**
 * Turns one part of a VDB method into a sentence: lower-case words separated by single spaces, the
 * form of a TF-IDF document. A subclass picks the part; the words are cut at every character that
 * is neither a letter nor a digit and at camel-case humps, so "java.util.HashMap" gives
 * "java util hash map" and "URLDecoder" gives "url decoder".
 */
public abstract class BaseMethodTokenizer implements Serializable {

	private static final long serialVersionUID = -2062349731558106424L;

	/**
	 * Cuts after a lower-case letter or digit followed by a capital, and before the last capital
	 * of a run that goes on in lower case.
	 */
	private static final String CAMEL_HUMP = "(?<=[\\p{Ll}\\d])(?=\\p{Lu})|(?<=\\p{Lu})(?=\\p{Lu}\\p{Ll})";

	/**
	 * @param method the method to tokenize
	 * @return the words of the part this tokenizer reads, lower case and space-separated; empty
	 * when that part is empty (a method without arguments)
	 * @throws TokenizerException if the signature lacks the parts that are read (signatures of
	 * callbacks and externals are stored unchecked)
	 */
	public String getTokenSentence(Method method) throws TokenizerException {
		String text;
		try {
			// A RuntimeException raised while reading the part is wrapped, so callers handle a
			// single checked type. A TokenizerException thrown by the subclass passes through
			// unchanged.
			text = getMethodSentence_(method);
		}
		catch (RuntimeException e) {
			throw new TokenizerException(e);
		}
		StringBuilder sentence = new StringBuilder();
		// Example: "getURLDecoder(int)" splits into "getURLDecoder" and "int". The hump pattern
		// then cuts "get|URL|Decoder", since "t" is followed by "U" and the last "L" by "De". The
		// result is "get url decoder int".
		for (String word : text.split("[^\\p{L}\\d]+")) {
			for (String token : word.split(CAMEL_HUMP)) {
				// A leading separator makes split return a leading empty string, and empty text
				// gives one empty word. Skipping these keeps leading and double spaces out of the
				// sentence.
				if (token.length() == 0)
					continue;
				if (sentence.length() > 0)
					sentence.append(' ');
				// Locale.ROOT keeps lower-casing the same under every default locale, so "ID"
				// becomes "id" even under a Turkish locale.
				sentence.append(token.toLowerCase(Locale.ROOT));
			}
		}
		return sentence.toString();
	}

	/**
	 * @param method the method to read
	 * @return the raw text of the part this tokenizer reads
	 * @throws TokenizerException if the part cannot be read
	 */
	protected abstract String getMethodSentence_(Method method) throws TokenizerException;
}
