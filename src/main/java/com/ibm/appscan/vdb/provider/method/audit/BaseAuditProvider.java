/*
 * Redirects the storage operations of MethodProvider to the audit variants of the language's data
 * provider, keyed by the parsed audit date and the bucket given at construction. The inherited
 * addMethod calls getVdb, getNonClassFuncsVdb and saveVdb, which are overridden here, so a method
 * added through this class also lands in audit storage. The date is held only as text and is
 * reparsed through getDate on every storage call.
 */
package com.ibm.appscan.vdb.provider.method.audit;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBConstants;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.method.MethodProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * This class should always use the methods: getDate() and getBucket()
 * since getDate() parses the date from the m_date_string.
 * It is used to abstract away the the difference from being a before or after.
 */
public class BaseAuditProvider extends MethodProvider
{
    private String m_date_string;
    
    public BaseAuditProvider(Language.LANGUAGE lang, VDBEnums.BUCKET b, String date_format) 
    {
        super(lang, b);
        // The third argument is the already formatted date string, not a pattern. It is not
        // checked here, so a string that AUDIT_DATE_FORMAT cannot parse fails only later, in
        // getDate.
        m_date_string = date_format;
    }
    
    public String getDateString()
    {
        return m_date_string;
    }
    
    public Date getDate() throws VDBGeneralException
    {
        try
        {
            // The string is parsed afresh on every call, and each overridden storage method calls
            // this first. A ParseException therefore surfaces from those methods, wrapped in
            // VDBGeneralException.
            return VDBConstants.AUDIT_DATE_FORMAT.parse(m_date_string);
        }
        catch(ParseException e)
        {
            throw new VDBGeneralException(e);
        }
    }
    
    @Override
    public void saveVdb(Vdb v) throws VDBGeneralException
    {
        VdbProvider.getDataProvider(getLang()).saveAuditVdb(getDate(),getBucket(),v);
    }

    @Override
    public boolean deletePackage(VdbPackage p) throws VDBGeneralException
    {
        // The parent passes only the package name, but the audit delete receives the whole
        // VdbPackage.
        return VdbProvider.getDataProvider(getLang()).deleteAuditPackage(getDate(),getBucket(),p);
    }
    
    @Override
    public void deleteNcf() throws VDBGeneralException
    {
        VdbProvider.getDataProvider(getLang()).deleteAuditNonClassFuncFile(getDate(),getBucket());
    }

    @Override
    public Vdb getVdb(String package_name) throws VDBGeneralException
    {
        // Returns whatever getAuditVdb gives. AuditProvider treats a null result as no stored Vdb
        // and builds a new one.
        return VdbProvider.getDataProvider(getLang()).getAuditVdb(getDate(),getBucket(),package_name);
    }

    @Override
    public Vdb getVdb(VdbPackage p) throws VDBGeneralException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditVdb(getDate(),getBucket(),p.getPackageName());
    }       

    @Override
    public Vdb getNonClassFuncsVdb() throws VDBGeneralException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditNonClassFuncsVdb(getDate(),getBucket());
    }
    
    @Override
    public Set<String> getPackages() throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditPackages(getDate(),getBucket());
    }
    
    @Override
    public ArrayList<String> getClassesForPackage(String package_name) throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditClassesForPackage(getDate(),getBucket(),package_name);
    }

    @Override
    public ArrayList<String> getMethodsForClass(String package_name, String class_name) throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditMethodsForClass(getDate(),getBucket(),package_name, class_name);
    }       

    @Override
    public Set<String> getNonClassFunctions() throws VDBException
    {
        return VdbProvider.getDataProvider(getLang()).getAuditNonClassFunctions(getDate(),getBucket());
    }
  
}
