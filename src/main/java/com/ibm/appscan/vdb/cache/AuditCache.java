package com.ibm.appscan.vdb.cache;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBConstants;
import com.ibm.appscan.vdb.provider.method.MethodProvider;
import com.ibm.appscan.vdb.provider.method.audit.AuditProvider;

import java.util.Date;

/**
 * AuditCache
 * 
 * A provider cache for Audit data. This cache is different to the other caches in that
 * it is not optimized for a specific bucket.
 * 
 * IMPORTANT -- be careful where you use this class because it may contain provider
 *              instances that are for other buckets so you would not be able
 *              to add data to them directly.
 * 
 *
 */
public class AuditCache {

	/** Audit Provider */
	private AuditProvider m_audit_provider;
	
	/** Language of the cache */
	private Language.LANGUAGE m_lang;
	
	/** Constructor */
	public AuditCache(Language.LANGUAGE lang) {
		m_lang = lang;
	}
	
	/** Get the Audit provider */
	public AuditProvider getAuditProvider() {
		// The provider is created on first use and reused for the life of this cache.
		if( m_audit_provider == null ) {
			m_audit_provider = new AuditProvider(m_lang); 
		}
		return m_audit_provider;
	}
	
	/** Gets a string of dates separated by a # */
	public String getAuditDates() throws VDBGeneralException {
		StringBuffer str = new StringBuffer();
		for( String date : getAuditProvider().getStringAuditDates() ) {
			str.append(date);
			str.append("#");
		}
		// Drops the trailing '#'. Dates d1 and d2 give "d1#d2", and no dates give "".
		if( str.length() > 0 ) str.deleteCharAt(str.length() - 1);
		return str.toString();
	}
	
	/** get a provider that represents the data before the specified date */
	public MethodProvider getBeforeProvider(String date) {
		return getAuditProvider().getBeforeProvider(date);
	}
	
	/** get a provider that represents the data after the specified date */
	public MethodProvider getAfterProvider(String date) {
		return getAuditProvider().getAfterProvider(date);
	}
	
	/** get a provider that represents the data before the specified date */
	public MethodProvider getBeforeProvider(Date d) {
		// Date callers are formatted with AUDIT_DATE_FORMAT, so they reach the same provider
		// lookup as the string overload.
		return getBeforeProvider(VDBConstants.AUDIT_DATE_FORMAT.format(d));
	}
	
	/** get a provider that represents the data after the specified date */
	public MethodProvider getAfterProvider(Date d) {
		return getAfterProvider(VDBConstants.AUDIT_DATE_FORMAT.format(d));
	}
}
