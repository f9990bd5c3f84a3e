/*
 * Checked exception for RegisterPresence that carries a BadRequestFault bean, and other operations
 * use the same fault element name with a separate class each.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Private and set only in the constructors, so the bean cannot be replaced after the exception
     * is built.
     */
    private BadRequestFault faultInfo;

    public IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceRegisterPresenceBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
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
