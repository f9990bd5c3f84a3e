package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

/**
 * Resets the exclusion file of every language that has an exclusion and
 * writes it anew, then prints the elapsed time in milliseconds.
 */
public class Excluder {

	public static void main(String[] args) throws ExclusionException {
		 long time = System.currentTimeMillis();
		for(Language.LANGUAGE l: Language.LANGUAGE.values()) {
			BaseExclusion e = ExclusionProvider.getExclusion(l);
			if(e != null) {
				System.out.println("Resetting "+e.getExclusionLanguage().toVdbString());
				// reset() deletes the saved file and drops the cached lists and loader, so the
				// save that follows loads the lists again from the VDB.
				e.reset();
				e.save();
			}
		}
		System.out.println(System.currentTimeMillis()-time);
	}

}
