/*
 * Checked exception for GetVersionUpdate raised on an UnknownComponentTypeFault, carrying that
 * fault bean for getFaultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

/**
 * The JAX-WS runtime matches an incoming SOAP fault to this class by this element name and
 * namespace.
 */
@WebFault(name = "UnknownComponentTypeFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage
    extends Exception
{

    /**
     * Holds the same reference given to the constructor, so later changes to the bean show through
     * getFaultInfo.
     */
    private UnknownComponentTypeFault faultInfo;

    public IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage(String message, UnknownComponentTypeFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceGetVersionUpdateUnknownComponentTypeFaultFaultFaultMessage(String message, UnknownComponentTypeFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.UnknownComponentTypeFault
     */
    public UnknownComponentTypeFault getFaultInfo() {
        return faultInfo;
    }

}
