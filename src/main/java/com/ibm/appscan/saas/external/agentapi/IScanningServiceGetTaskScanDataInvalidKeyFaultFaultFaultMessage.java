/*
 * Checked exception for GetTaskScanData that carries an InvalidKeyFault bean, whose optional
 * Reason tells which of the four InvalidKeyReason cases applied.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    private InvalidKeyFault faultInfo;

    public IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceGetTaskScanDataInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
        // The superclass keeps the cause, so the stack trace shows the lower-level error while the
        // bean stays available.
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
