/*
 * Records methods into dated audit storage, split into a before bucket and an after bucket. Each
 * bucket keeps a lazily built map from a formatted date string to a BaseAuditProvider, so each
 * date string maps to one cached provider per bucket. The add methods stamp the current time and
 * look up the package Vdb through that provider. When none is stored, they create an empty Vdb of
 * the method's language, then add the method and save it back through the same provider. Listing
 * the available audit dates is handed to the audit list provider for the language.
 */
package com.ibm.appscan.vdb.provider.method.audit;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBConstants;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AuditProvider 
{
    /**
     * Both maps stay null until first use, so read them only through getBeforeProviderMap and
     * getAfterProviderMap, which create them on demand.
     */
    private HashMap<String, MethodProvider> m_before_providers;
    private HashMap<String, MethodProvider> m_after_providers;
    
    private Language.LANGUAGE m_lang;
    
    public AuditProvider(Language.LANGUAGE lang)
    {
        m_lang = lang;
    }
    
    public void addBeforeMethod(Method m) throws VDBGeneralException, BadMarkupException
    {
        // One Date is taken so that the lookup and the save format to the same date string and
        // reach the same provider. Two separate new Date() calls could fall on either side of a
        // format boundary.
        Date d = new Date();
        Vdb v = getBeforeProvider(d).getVdb(m.getPackageName());
        if( v == null ) v = new Vdb(m.getLang());
        v.addMethod(m);
        getBeforeProvider(d).saveVdb(v);
    }
    
    public void addAfterMethod(Method m) throws VDBGeneralException, BadMarkupException
    {
        Date d = new Date();
        Vdb v = getAfterProvider(d).getVdb(m.getPackageName());
        if( v == null ) v = new Vdb(m.getLang());
        v.addMethod(m);
        getAfterProvider(d).saveVdb(v);
    }
    
    public ArrayList<Date> getDateAuditDates() throws VDBGeneralException
    {
        return getDateAuditDates(null, null);
    }
    
    public ArrayList<String> getStringAuditDates() throws VDBGeneralException
    {
        return getStringAuditDates(null, null);
    }
    
    public ArrayList<Date> getDateAuditDates(Date fromDate, Date toDate) throws VDBGeneralException
    {
        return VdbProvider.getAuditListProvider(m_lang).
                        getDateAvailableAuditDates(fromDate, toDate);
    }
    
    public ArrayList<String> getStringAuditDates(Date fromDate, Date toDate) throws VDBGeneralException
    {
        return VdbProvider.getAuditListProvider(m_lang).
                        getStringAvailableAuditDates(fromDate, toDate);
    }
    
    public MethodProvider getBeforeProvider(Date d)
    {
        return getBeforeProvider(getFDateString(d));
    }
    
    public MethodProvider getBeforeProvider(String date_string)
    {
        // The provider is created only on the first request for this date string, and later calls
        // with an equal string return that same instance.
        if( !getBeforeProviderMap().containsKey(date_string) )
            getBeforeProviderMap().put(date_string, new BaseAuditProvider(m_lang, VDBEnums.BUCKET.BEFORE, date_string));
        
        return getBeforeProviderMap().get(date_string);
    }
    
    public MethodProvider getAfterProvider(Date d)
    {
        return getAfterProvider(getFDateString(d));
    }
    
    public MethodProvider getAfterProvider(String date_string)
    {
        if( !getAfterProviderMap().containsKey(date_string) )
            getAfterProviderMap().put(date_string, new BaseAuditProvider(m_lang, VDBEnums.BUCKET.AFTER, date_string));
        
        return getAfterProviderMap().get(date_string);
    }
    
    private String getFDateString(Date d)
    {
        // Because the map key is the formatted text, any two Dates that format to the same string
        // share one provider.
        return VDBConstants.AUDIT_DATE_FORMAT.format(d);
    }

    private HashMap<String, MethodProvider> getBeforeProviderMap()
    {
        if( m_before_providers == null ) m_before_providers = new HashMap<>();
        return m_before_providers;
    }
    
    private HashMap<String, MethodProvider> getAfterProviderMap()
    {
        if( m_after_providers == null ) m_after_providers = new HashMap<>();
        return m_after_providers;
    }

}
