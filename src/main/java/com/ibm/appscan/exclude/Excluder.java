/*
 * Rebuilds the exclusion file of every language that has an exclusion: reset deletes the file and
 * clears the cached lists, then save reloads them from the VDB and manual lists.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

public class Excluder {

	public static void main(String[] args) throws ExclusionException {
		long start = System.currentTimeMillis();
		
		for(LANGUAGE l: LANGUAGE.values()){
			BaseExclusion e = ExclusionProvider.getExclusion(l);
			if(e != null){
				System.out.println("Resetting " + e.getExclusionLanguage().toVdbString());
				e.reset();
				e.save();
			}
		}
		// Elapsed time in milliseconds.
		System.out.println(System.currentTimeMillis() - start);
	}
}
