/*
 * Checked exception for UpdateAgentData that carries an InvalidKeyFault bean, and the bean's
 * optional Reason may be unset, so getReason can return null.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

/**
 * Shares its fault element name with the other InvalidKey exceptions, though each operation still
 * has its own class.
 */
@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    private InvalidKeyFault faultInfo;

    /**
     * Stores the bean by reference.
     */
    public IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceUpdateAgentDataInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.InvalidKeyFault
     */
    public InvalidKeyFault getFaultInfo() {
        return faultInfo;
    }

}
