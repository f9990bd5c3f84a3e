/*
 * Checked exception raised from IScanningService.getTask when the server replies with a SOAP fault
 * whose detail is a BadRequestFault. The unmarshalled detail bean travels with it as faultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;


/**
 * Fault thrown by GetTask on a bad request.
 * 
 */
@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetTaskBadRequestFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private BadRequestFault faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public IScanningServiceGetTaskBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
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
    public IScanningServiceGetTaskBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.BadRequestFault
     */
    public BadRequestFault getFaultInfo() {
        // BadRequestFault has no fields, so the bean marks only the fault kind, and the message
        // text carries any detail.
        return faultInfo;
    }

}
