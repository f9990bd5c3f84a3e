/*
 * Supplies new AgentConfig instances, such as the one UpdateManager.updateSelf receives.
 */
package com.ibm.appscan.saas.common;

public interface AgentConfigFactory {
	
	public AgentConfig create();
	
}
