/*
 * Adds an agent's key, instance id and reported component versions to the shared agent data
 * contract.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.appscan.saas.common.AgentDataCommon;
import com.ibm.appscan.saas.external.agentapi.ArrayOfKeyValueOfComponentTypestringRgBOSFai;

public interface AgentData extends AgentDataCommon
{

	public String getKey();
	public void setKey(String key);
	
	public String getInstanceId();
	public void setInstanceId(String instanceId);
	
	public ArrayOfKeyValueOfComponentTypestringRgBOSFai getVersions();
	
}
