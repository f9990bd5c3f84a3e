/*
 * Checked exception for GetVersionUpdate that carries a BadRequestFault bean, which callers read
 * through getFaultInfo.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

/**
 * The name and namespace must match the fault element in the service contract for the JAX-WS
 * runtime to map that fault to this class.
 */
@WebFault(name = "BadRequestFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage
    extends Exception
{

    private BadRequestFault faultInfo;

    public IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceGetVersionUpdateBadRequestFaultFaultFaultMessage(String message, BadRequestFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public BadRequestFault getFaultInfo() {
        return faultInfo;
    }

}
