/*
 * Checked exception raised from IScanningService.getTask when the server replies with a SOAP fault
 * whose detail is an InvalidKeyFault. It lets callers handle a rejected key apart from a bad
 * request.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;


/**
 * Fault thrown by GetTask on an invalid key.
 * 
 */
@WebFault(name = "InvalidKeyFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private InvalidKeyFault faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo) {
        super(message);
        // Both constructors keep the fault bean by reference; the second one also records an
        // underlying cause.
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public IScanningServiceGetTaskInvalidKeyFaultFaultFaultMessage(String message, InvalidKeyFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.InvalidKeyFault
     */
    public InvalidKeyFault getFaultInfo() {
        // Returns the detail bean exactly as passed to the constructor, which may be null.
        return faultInfo;
    }

}
