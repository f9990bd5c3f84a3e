package com.ibm.appscan.vdb;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

/**
 * Holds the package, framework, language and class name shared by vdb artifacts; subclasses define
 * how reset, replace and merge treat their own data.
 */
public abstract class VdbArtifact {
	private String m_simplePackName;
	private String m_framework;
	private Language.LANGUAGE m_lang;
	private String m_class;

	/** Creates a new VdbArtifact without a language */
	public VdbArtifact() {	}

	/** Creates a new VdbArtifact with the given language */
	public VdbArtifact(Language.LANGUAGE lang) {
		m_lang = lang;
	}
	
	/** Get the Language assigned to this VdbArtifact */
	public Language.LANGUAGE getLang() {
		return m_lang;
	}
	
	/** Set the language for this VdbArtifact */
	public void setLang(Language.LANGUAGE lang) {
		m_lang = lang;
	}
	
	/** Gets the package name */
	public String getPackageName() {
		return m_simplePackName;
	}
	
	/** Set the package name */
	public void setPackageName(String name) {
		m_simplePackName = name;
	}
	
	/** Gets the framework name */
	public String getFramework() {
		return m_framework;
	}
	
	/** Set the framework name */
	public void setFramework(String framework) {
		m_framework = framework;
	}
	
	/** Set the class name */
	public void setClassName(String name) {
		// Names longer than 255 characters keep only the first 255, so a 300-character name loses
		// its last 45. Null is stored as is, and getClassName reports it as "".
		if( name != null && name.length() > 255 ) {//truncate to 255 characters
			m_class = name.substring(0,255);
		}else{
			m_class = name;
		}
	}
	
	/** Gets the class name, or an empty string if none is set */
	public String getClassName() {
		return (m_class != null ? m_class : "");
	}
	
	/** Clear all data in this VdbArtifact */
	public abstract void reset();
	
	/** Replace all attributes of this VdbArtifact with the data from a VdbArtifact */
	public abstract void replace(VdbArtifact v_a) throws BadMarkupException;
	
	/** Merge all attributes of this VdbArtifact with the data from a VdbArtifact */
	public abstract boolean merge(VdbArtifact v_a) throws BadMarkupException;
	
	/** Gets the package name if one is set, otherwise the class name */
	public String getClassId() {
		// An empty package name counts as unset, so an artifact with package "" is identified by
		// its class name.
		if( getPackageName() != null && getPackageName().length() > 0 ) {
			return getPackageName();
		}
		return getClassName();
	}
}
