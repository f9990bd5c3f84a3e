/*
 * Marks a method as a sink: an action object of type OutputAnyNotValidated carrying a
 * vulnerability, severity and parameter. The copy constructor goes through replace, and validation
 * refuses "none" as the parameter before running the base checks.
 */
package com.ibm.appscan.vdb.method.markup.ao;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.misc.VDBEnums;

public class Sink extends ActionObject
{
    public Sink() throws BadMarkupException {
        setAoType(VDBEnums.AO_TYPE.OutputAnyNotValidated);
    }
    
    public Sink(final Sink sink) throws BadMarkupException {
        replace(sink);
    }
    
    public Sink(final String vuln, final VDBEnums.SEVERITY sev, final String param) throws BadMarkupException {
        super(vuln, VDBEnums.AO_TYPE.OutputAnyNotValidated, sev);
        setParam(param);
    }
    
    @Override
    public boolean isValid() throws BadMarkupException {
        // A sink must name a real parameter, so "none" fails before the base validation runs.
        if (getParameter().toString().equals("none")) {
            throw new BadMarkupException("Cannot use \"none\" as the parameter for a sink");
        }
        return super.isValid();
    }
}
