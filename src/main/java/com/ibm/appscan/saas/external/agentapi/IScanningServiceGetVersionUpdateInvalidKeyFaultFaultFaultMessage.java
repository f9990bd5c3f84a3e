/*
 * Checked exception for GetVersionUpdate that carries an InvalidKeyFault bean, and callers inspect
 * its Reason, such as KeyExpired, to learn what was wrong with the key.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    /**
     * Stored as passed and returned unchanged by getFaultInfo, with no null check.
     */
    private InvalidKeyFault faultInfo;

    public IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Use this form when rethrowing, so the original cause stays attached.
     */
    public IScanningServiceGetVersionUpdateInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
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
