/*
 * Checked exception for UnregisterPresence that carries a BadRequestFault bean describing the
 * rejected request, read back through getFaultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

/**
 * Matching on this name and namespace lets the JAX-WS runtime turn the SOAP fault into this
 * exception.
 */
@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Not copied on construction, so the exception and its creator share the same bean.
     */
    private BadRequestFault faultInfo;

    public IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceUnregisterPresenceBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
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
