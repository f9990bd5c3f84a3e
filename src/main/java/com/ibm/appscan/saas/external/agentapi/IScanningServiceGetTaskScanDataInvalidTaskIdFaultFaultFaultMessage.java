/*
 * Checked exception for GetTaskScanData that carries an InvalidTaskIdFault bean naming the
 * rejected task id.
 */
package com.ibm.appscan.saas.external.agentapi;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidTaskIdFault", targetNamespace = "http://schemas.datacontract.org/2004/07/AppScanSaaSExternalWebService")
public class IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage
    extends Exception
{

    /**
     * The bean's TaskId is an optional JAXBElement, so both the element and its value may be
     * absent when read.
     */
    private InvalidTaskIdFault faultInfo;

    public IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage(String message, InvalidTaskIdFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IScanningServiceGetTaskScanDataInvalidTaskIdFaultFaultFaultMessage(String message, InvalidTaskIdFault faultInfo, Throwable cause) {
        // Message and cause go up to Exception, and the bean is stored by reference, not copied.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.ibm.appscan.saas.external.agentapi.InvalidTaskIdFault
     */
    public InvalidTaskIdFault getFaultInfo() {
        return faultInfo;
    }

}
