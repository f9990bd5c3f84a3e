/*
 * Checked exception that wraps a BadRequestFault bean for the GetTaskScanData operation, so the
 * SOAP fault detail reaches the caller as a typed object read through getFaultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Assigned only by the constructors and not checked for null, so a caller of getFaultInfo
     * should expect null when no bean was given.
     */
    private BadRequestFault faultInfo;

    public IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceGetTaskScanDataBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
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
