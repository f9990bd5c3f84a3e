/*
 * Checked exception for RegisterPresence that carries an InvalidKeyFault bean, whose Reason may be
 * KeyExpired, InvalidKey, PresenceWasDeleted or AlreadyInUse.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    private InvalidKeyFault faultInfo;

    /**
     * The bean may be null, since nothing here checks it, so readers of getFaultInfo must guard
     * against it.
     */
    public IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Keeps the causing throwable alongside the bean for diagnostics.
     */
    public IScanningServiceRegisterPresenceInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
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
