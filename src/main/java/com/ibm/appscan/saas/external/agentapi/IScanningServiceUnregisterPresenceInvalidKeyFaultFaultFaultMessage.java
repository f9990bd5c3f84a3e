/*
 * Checked exception for UnregisterPresence that carries an InvalidKeyFault bean, and its Reason
 * tells apart, for example, an expired key from a presence that was deleted.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    private InvalidKeyFault faultInfo;

    /**
     * The message goes to Exception for getMessage, while the bean is kept separately for typed
     * access.
     */
    public IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceUnregisterPresenceInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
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
