/*
 * Checked exception for an invalid key, optionally carrying an InvalidKeyFault; no message is set,
 * and the no-argument form leaves the fault null.
 */
package com.ibm.appscan.saas.common;

import com.ibm.appscan.saas.external.agentapi.InvalidKeyFault;

public class InvalidKeyException extends Exception {

	private static final long serialVersionUID = -4029775774504402719L;

	private InvalidKeyFault faultInfo;

    public InvalidKeyException() {
        super();
    }

    public InvalidKeyException(InvalidKeyFault faultInfo) {
        super();
        this.faultInfo = faultInfo;
    }

    public InvalidKeyFault getFaultInfo() {
        return faultInfo;
    }
}
