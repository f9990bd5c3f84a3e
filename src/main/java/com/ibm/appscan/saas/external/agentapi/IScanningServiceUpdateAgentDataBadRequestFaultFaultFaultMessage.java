/*
 * Checked exception for UpdateAgentData that carries a BadRequestFault bean, giving callers a
 * typed handle on the fault detail through getFaultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Null is accepted and returned as it was given.
     */
    private BadRequestFault faultInfo;

    public IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the two-argument form, but it also records a cause, which getCause reports.
     */
    public IScanningServiceUpdateAgentDataBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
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
