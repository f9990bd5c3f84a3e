/*
 * Checked exception for UploadLog that carries an InvalidKeyFault bean, whose Reason names one of
 * the four InvalidKeyReason cases.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

/**
 * The runtime maps a SOAP fault to this class by this name and namespace, so both must match the
 * contract.
 */
@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    /**
     * Held as given, with no copy and no null check.
     */
    private InvalidKeyFault faultInfo;

    public IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceUploadLogInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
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
