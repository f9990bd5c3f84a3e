/*
 * Saves the Java and .NET exclusions, rewriting each file from its merged loaded and manual lists.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

public class Saver {

	public static void main(String[] args) throws ExclusionException {
		ExclusionProvider.getExclusion(LANGUAGE.JAVA).save();
		ExclusionProvider.getExclusion(LANGUAGE.DOT_NET).save();
	}

}
