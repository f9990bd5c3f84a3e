/*
 * Describes one code location in a taint trace and defines its identity. Equality and ordering
 * both go through compareTo, which keys on ordinal, thisclass, entity name and type, caller,
 * context, signature and language. File, line, method, column and id play no part, and hashCode
 * hashes those same key fields. The language string is mapped to a Language.LANGUAGE value
 * whenever it is set. getHashDetail builds a separate, cached key that does include the file name
 * and column.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.common.Language;

import java.io.File;
import java.util.Objects;

public class Site implements Comparable<Site>
{
	private String file;
	private int line;
	private int ordinal;
	private String caller;
	private String thisclass;
	private String context;
	private String method;
	private String signature;
	private String language;
	private String m_entity_name;
	private String m_entity_type;
	/**
	 * Parsed form of language, kept in step by the constructors and setLanguage; getLanguage and
	 * getLang both return it.
	 */
	private Language.LANGUAGE m_lang;
	private String m_column;
	private String id;
	/**
	 * Cache for getHashDetail; it stays null until that method's first call.
	 */
	private String m_hash_data;

	public Site(String file, 
			    int line, 
			    int ordinal, 
			    String caller, 
			    String thisclass, 
			    String context, 
			    String method, 
			    String signature, 
			    String language, 
			    String entity_name, 
			    String entity_type, 
			    String column)
	{
		this.file = file;
		this.line = line;
		this.ordinal = ordinal;
		this.caller = caller;
		this.thisclass = thisclass;
		this.context = context;
		this.method = method;
		this.signature = signature;
		this.language = language;
		m_lang = Language.getLanguage(language);
		m_entity_name = entity_name;
		m_entity_type = entity_type;
		m_column = column;
	}
	
	
	/**
	 * Orders by ordinal, this class, entity name, entity type, caller, context, signature, then language. A
	 * null entity name or type sorts before a non-null one. thisclass, caller and context must not
	 * be null.
	 */
	@Override
	public int compareTo(Site s) 
	{
		int result = 0;
		
		if((result = Integer.compare(getOrdinal(),s.getOrdinal())) != 0)
		{
			return result;
		}
		
		if((result = getThisclass().compareTo(s.getThisclass())) != 0)
		{
			return result;
		}
		
		// this can be null
		if((getEntityName() != null) && (s.getEntityName() == null))
		{
			return 1;
		}
		
		if((s.getEntityName() != null) && (getEntityName() == null))
		{
			return -1;
		}
		
		if((getEntityName() != null) && (s.getEntityName() != null))
		{
			if((result = getEntityName().compareTo(s.getEntityName())) != 0)
			{
				return result;
			}
		}
		
		// this can be null
		if((getEntityType() != null) && (s.getEntityType() == null))
		{
			return 1;
		}
		
		if((s.getEntityType() != null) && (getEntityType() == null))
		{
			return -1;
		}
		
		if((getEntityType() != null) && (s.getEntityType() != null))
		{
			if((result = getEntityType().compareTo(s.getEntityType())) != 0)
			{
				return result;
			}
		}
		
		if((result = getCaller().compareTo(s.getCaller())) != 0)
		{
			return result;
		}
		
		if((result = getContext().compareTo(s.getContext())) != 0)
		{
			return result;
		}
		
		if((result = getSignature().compareTo(s.getSignature())) != 0)
		{
			return result;
		}
		
		// Compares the parsed LANGUAGE values, not the raw language strings.
		if((result = getLanguage().compareTo(s.getLanguage())) != 0)
		{
			return result;
		}
		
		return result;
	}

	/**
	 * Copies fields through getters but leaves id and the hash-detail cache unset, so the copy has
	 * a null id and rebuilds its hash detail on demand.
	 */
	public Site(Site site) 
	{
		this.file = site.getFile();
		this.line = site.getLine();
		this.ordinal = site.getOrdinal();
		this.caller = site.getCaller();
		this.thisclass = site.getThisclass();
		this.context = site.getContext();
		this.method = site.getMethod();
		this.signature = site.getSignature();
		this.language = site.language;
		setLanguage(site.language);
		this.m_entity_name = site.getEntityName();
		this.m_entity_type = site.getEntityType();
		this.m_column = site.getColumn();
	}



	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public int getOrdinal() {
		return ordinal;
	}
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	public String getThisclass() {
		return thisclass;
	}
	public void setThisclass(String thisclass) {
		this.thisclass = thisclass;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public Language.LANGUAGE getLanguage() {
		return m_lang;
	}
	public void setLanguage(String language) {
		this.language = language;
		m_lang = Language.getLanguage(language);
	}
	
	public Language.LANGUAGE getLang()
	{
		return m_lang;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) 
	{
		this.id = id;
	}

	public String getEntityName()
	{
		return m_entity_name;
	}
	
	public String getEntityType()
	{
		return m_entity_type;
	}
	
	public void setEntityName(String name)
	{
		m_entity_name = name;
	}
	
	public String getColumn()
	{
		return m_column;
	}

	public boolean compareSiteForOrdinal(Site s)
	{
		if((getLine() != s.getLine()) || 
		   (getColumn() != null && s.getColumn() != null ? !getColumn().equals(s.getColumn()) : false) || 
		   (getContext() != null && s.getContext() != null ? !getContext().equals(s.getContext()) : false))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Agrees with compareTo, so two sites that differ only in file, line, method, column or id
		// are equal.
		if(o instanceof Site)
		{
			if(compareTo((Site) o) == 0)
				return true;
			else
				return false;
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes exactly the fields compareTo uses, so equal sites hash alike. Changing any of
		// them while the site sits in a hash set or map would strand it there.
		return Objects.hash(getOrdinal(), getThisclass(), getEntityName(), getEntityType(),
				getCaller(), getContext(), getSignature(), getLanguage());
	}
	
	/**
	 * Concatenates signature, parent directory name, file name, caller, column, context, entity
	 * name, entity type and ordinal without separators, and nulls appear as "null". For
	 * "src/a/B.java" the file part is "aB.java". The result is cached, so setters called
	 * afterwards do not change it, and file must be non-null or new File throws.
	 */
	public String getHashDetail()
	{
		if(m_hash_data == null)
		{
			StringBuilder ret = new StringBuilder();
			ret.append(getSignature());
			File f = new File(getFile());
			if(f.getParentFile() != null)
			{
				ret.append(f.getParentFile().getName());
			}
			
			ret.append(f.getName());
			ret.append(getCaller());
			ret.append(getColumn());
			ret.append(getContext());
			ret.append(getEntityName());
			ret.append(getEntityType());
			ret.append(getOrdinal());
			m_hash_data = ret.toString();
			return m_hash_data;
		}
		else
		{
			return m_hash_data;
		}
	}
}
