/*
 * Checked exception for a bad request, optionally carrying a BadRequestFault; no message is set,
 * and the no-argument form leaves the fault null.
 */
package com.ibm.appscan.saas.common;

import com.ibm.appscan.saas.external.agentapi.BadRequestFault;

public class BadRequestException extends Exception {

	private static final long serialVersionUID = 4845991999868453463L;

	private BadRequestFault faultInfo;

    public BadRequestException() {
        super();
    }

    public BadRequestException(BadRequestFault faultInfo) {
        super();
        this.faultInfo = faultInfo;
    }

    public BadRequestFault getFaultInfo() {
        return faultInfo;
    }
}
