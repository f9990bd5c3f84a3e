/*
 * Keeps one exclusion per language in a map owned by a single static instance, and creates each
 * one on its first request. Java, .NET, PHP, C++ and ASP have exclusion classes; any other
 * language gets null. The String overload turns a name into a language through
 * Language.getLanguage and then takes the same path, so both overloads hand out the same
 * instances.
 */
package com.ibm.appscan.exclude;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.Language.LANGUAGE;
import com.ibm.appscan.exclude.exclusions.AspExclusion;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.CPPExclusion;
import com.ibm.appscan.exclude.exclusions.DotNetExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;
import com.ibm.appscan.exclude.exclusions.JavaExclusion;
import com.ibm.appscan.exclude.exclusions.PhpExclusion;

import java.util.HashMap;

public class ExclusionProvider {
	/**
	 * Instances are reused, so their cached lists and any user includes or excludes added by one
	 * caller are seen by every later caller.
	 */
	private HashMap<LANGUAGE, BaseExclusion> m_exclusions = new HashMap<LANGUAGE, BaseExclusion>();
	private static ExclusionProvider s_exclusion_provider = new ExclusionProvider();
	
	private ExclusionProvider(){
		
	}
	
	private HashMap<LANGUAGE, BaseExclusion> getExclusions(){
		return m_exclusions;
	}
	
	private static ExclusionProvider getInstance(){
		return s_exclusion_provider;
	}
	
	public static BaseExclusion getExclusion(LANGUAGE lang) throws ExclusionException{
		// A missing key leads to creation; a language with no branch stores nothing, so each later
		// call checks again and get returns null.
		if(!getInstance().getExclusions().containsKey(lang)){
			if(lang == LANGUAGE.JAVA) getInstance().getExclusions().put(lang, new JavaExclusion());
			else if(lang == LANGUAGE.DOT_NET) getInstance().getExclusions().put(lang, new DotNetExclusion());
			else if(lang == LANGUAGE.PHP) getInstance().getExclusions().put(lang, new PhpExclusion());
			else if(lang == LANGUAGE.C_PLUS_PLUS) getInstance().getExclusions().put(lang, new CPPExclusion());
			else if(lang == LANGUAGE.ASP) getInstance().getExclusions().put(lang, new AspExclusion());
		}
		
		return getInstance().getExclusions().get(lang);
	}

	/**
	 * Looks the language up by name ("java", "dot_net", ...) through Language.getLanguage.
	 * @return the exclusion of that language, or null when it has none
	 */
	public static BaseExclusion getExclusion(String lang) throws ExclusionException{
		return getExclusion(Language.getLanguage(lang));
	}
}
