/*
 * Checked exception for UploadLog that carries a BadRequestFault bean, which callers get through
 * getFaultInfo after catching it.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUploadLogBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Only the constructors write this field, and a null bean is kept as given.
     */
    private BadRequestFault faultInfo;

    public IScanningServiceUploadLogBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Attaches the lower-level failure as the cause for stack traces.
     */
    public IScanningServiceUploadLogBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.BadRequestFault
     */
    public BadRequestFault getFaultInfo() {
        return faultInfo;
    }

}
