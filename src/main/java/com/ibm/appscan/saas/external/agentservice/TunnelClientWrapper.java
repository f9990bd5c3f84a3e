/*
 * A process wrapper for a tunnel client that can be started and carries its scan's display name.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.utils.ProcessUtils;
import com.ibm.appscan.saas.common.ProcessWrapper;

public interface TunnelClientWrapper extends ProcessWrapper {
    void startTunnelClient() throws ProcessUtils.ProcessException;
    String getScanName();
    void setScanName(String scanName);
}
