/*
 * Abstract base for providers that list the audit dates available between two bounds, either as
 * Date objects or as strings. It keeps only the language, and subclasses implement both lookups.
 */
package com.ibm.appscan.vdb.provider.data;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.VDBGeneralException;

import java.util.ArrayList;
import java.util.Date;

public abstract class AuditListProvider {

	private Language.LANGUAGE m_lang;
	
	public AuditListProvider(Language.LANGUAGE lang){
		m_lang = lang;
	}
	
	public Language.LANGUAGE getLanguage(){
		return m_lang;
	}
	
	public abstract ArrayList<Date> getDateAvailableAuditDates(Date earliest, Date latest) throws VDBGeneralException;
	public abstract ArrayList<String> getStringAvailableAuditDates(Date earliest, Date latest) throws VDBGeneralException;
}
