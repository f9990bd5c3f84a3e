/*
 * Builds tunnel client wrappers from a task's connection data, so callers can choose the
 * implementation.
 */
package com.ibm.appscan.saas.external.agentservice;

public interface TunnelClientWrapperFactory {
    TunnelClientWrapper create(String remoteHost, int remotePort, String storesPassword, byte[] clientKeyStore,
            byte[] clientTrustStore, String instanceId, ExternalAPIWrapper externalAPIWrapper);
}
