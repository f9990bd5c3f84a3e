/*
 * Marks a method as a source of tainted input: an action object of type InputAnyTainted with the
 * "Validation.Required" vulnerability and low severity. By default it covers the return value with
 * no parameter, and validation turns a "none"-parameter source into a return source.
 */
package com.ibm.appscan.vdb.method.markup.ao;

import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.misc.VDBEnums;

public class Source extends ActionObject
{
    public Source() throws BadMarkupException {
        setAoType(VDBEnums.AO_TYPE.InputAnyTainted);
        setVulnerability("Validation.Required");
        setParam("none");
        setSeverity(VDBEnums.SEVERITY.Low);
        setReturn(true);
    }
    
    public Source(final Source s) throws BadMarkupException {
        replace(s);
    }
    
    public Source(final String param, final boolean rtn) throws BadMarkupException {
        setAoType(VDBEnums.AO_TYPE.InputAnyTainted);
        setVulnerability("Validation.Required");
        setSeverity(VDBEnums.SEVERITY.Low);
        setParam(param);
        setReturn(rtn);
    }
    
    @Override
    public boolean isValid() throws BadMarkupException {
        // A source on "none" that is neither marked as a return nor has a return parameter is
        // switched to return before base validation, so isValid can change this object's state.
        if (getParameter().toString().equals("none") && !isReturn() && !getParameter().isRtn()) {
            setReturn(true);
        }
        return super.isValid();
    }
}
