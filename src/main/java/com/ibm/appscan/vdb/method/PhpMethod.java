/*
 * Models a PHP function parsed from a signature and classifies it by substring checks on that
 * signature. Constructor, getter and setter are found by PHP magic-method names. The web, file and
 * database checks look for PHP markers and fall back to the parent's checks when none matches. It
 * also splits the method name into words, dropping PHP prefixes and variable tokens.
 */
package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PhpMethod extends NonClassFunction {

	private static final long serialVersionUID = -877086417788554318L;
	
	/**
	 * Accepts a signature shaped like name(args):return; the character classes match any
	 * character, so only the parentheses and the colon give it structure.
	 */
	public static Pattern m_pattern = Pattern.compile("([\\S|\\s]+?\\([\\S|\\s]*?\\):[\\S|\\s]+?)");
	
	public PhpMethod(String signature) throws BadMarkupException {
		super(signature, Language.LANGUAGE.PHP);
	}
	
	public PhpMethod(Method m) throws BadMarkupException {
		super(m);
	}

	@Override
	protected Pattern getPatternMatch() {
		return m_pattern;
	}

	@Override
	protected boolean isConstructor_() {
		return getSignature().contains("__construct");
	}

	@Override
	protected boolean isGetter_() {
		return getSignature().contains("__get");
	}

	@Override
	protected boolean isSetter_() {
		return getSignature().contains("__set");
	}

	public boolean isWebTechMech() {
			
		if(getSignature().contains("___Php.get_$_REQUEST"))
			return true;
		if(getSignature().contains("___Php.get_$_GET"))
			return true;
		if(getSignature().contains("___Php.get_$_POST"))
			return true;
		
		if(getSignature().contains("___Php.echo"))
			return true;
		
		if(getSignature().contains("___Php.get_$_COOKIE"))
			return true;
		
		return super.isWebTechMech();
	}

	public boolean isFileTechMech() {
		if(getSignature().contains("___Php.get_$_FILES"))
			return true;
		
		return super.isFileTechMech();
	}

	public boolean isDbTechMech() {
		if(getSignature().contains("mys")) //Mysql && Mysqli
			return true;
		
		return super.isDbTechMech();
	}

	/**
	 * Splits on underscores, then splits any dotted piece on dots, dropping empty pieces, the word
	 * Php and anything holding a dollar sign; a name with no underscore yields an empty list. For
	 * ___Php.get_$_GET the result is [get, GET].
	 */
	protected ArrayList<String> getMethodNameParts() {
		ArrayList<String> ret = new ArrayList<String>();
		String method_name = getMethodName();
		
		if (!method_name.contains("_")) 
			return ret;
		
		String[] split = method_name.split("_");
		
		for(int i=0; i < split.length; i++)
		{
			if(split[i].length() > 0)
			{
				if(split[i].indexOf('.') != -1)
				{
					for(String s : split[i].split("\\."))
					{
						if(!s.equals("Php") && s.indexOf('$') == -1)
							ret.add(s.toString());
					}

				}
				else if(!split[i].equals("Php")  && split[i].indexOf('$') == -1)
				{
					ret.add(split[i].toString());
				}
			}
		}
		
		return ret;
	}
}
