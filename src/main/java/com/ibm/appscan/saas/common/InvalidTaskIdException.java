/*
 * Checked exception for an unknown task ID that is built with an InvalidTaskIdFault; no message is
 * passed to Exception, so getMessage returns null.
 */
package com.ibm.appscan.saas.common;

import com.ibm.appscan.saas.external.agentapi.InvalidTaskIdFault;

public class InvalidTaskIdException extends Exception {

	private static final long serialVersionUID = -1698200683027804582L;

	private InvalidTaskIdFault faultInfo;

    public InvalidTaskIdException(InvalidTaskIdFault faultInfo) {
        super();
        this.faultInfo = faultInfo;
    }

    public InvalidTaskIdFault getFaultInfo() {
        return faultInfo;
    }
}
