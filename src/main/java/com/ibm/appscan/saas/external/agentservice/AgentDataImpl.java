/*
 * Holds an agent's key and instance id and builds the component version list the agent reports.
 * Two flags fixed at construction decide which optional entries appear: the tunnel client and the
 * automation proxy jar. The service version entry is added after them on every call. Each call to
 * getVersions builds a new list and reads jar versions from disk at that moment, so the results
 * follow updates that are installed between calls.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.Log;
import com.ibm.appscan.saas.common.AgentDataCommonImpl;
import com.ibm.appscan.saas.external.agentapi.ArrayOfKeyValueOfComponentTypestringRgBOSFai;
import com.ibm.appscan.saas.external.agentapi.ComponentType;
import com.ibm.appscan.saas.external.agentapi.ObjectFactory;

import java.io.File;

public class AgentDataImpl extends AgentDataCommonImpl implements AgentData
{

	protected String key;
	protected String instanceId;
	
	/**
	 * Fixed once built; only getVersions reads these two flags.
	 */
	protected boolean pssEnabled;
	protected boolean dastAutomationEnabled;
	
	public AgentDataImpl(boolean pssEnabled, boolean dastAutomationEnabled){		
		this.pssEnabled = pssEnabled;
		this.dastAutomationEnabled = dastAutomationEnabled;		
	}
	
	
	@Override
	public ArrayOfKeyValueOfComponentTypestringRgBOSFai getVersions()
	{
		
		ObjectFactory factory = new ObjectFactory();
		
		ArrayOfKeyValueOfComponentTypestringRgBOSFai versions = factory.createArrayOfKeyValueOfComponentTypestringRgBOSFai();
		
		if(pssEnabled)
		{
			// The path is relative, so it resolves to Client/TunnelClient.jar under the process
			// working directory.
			addComponent(factory, versions, "Tunnel Client", ComponentType.TUNNEL, new File("Client", "TunnelClient.jar"));
		}
		
		if(dastAutomationEnabled)
		{
			// A jar waiting in the update folder wins over the installed one, so the reported
			// version already reflects an update that checkUpdate has not yet moved into place.
			File dastProxyJar = new File(DastAutomationManager.AUTOMATION_UPDATE_DIR, DastAutomationManager.AUTOMATION_JAR);
			if (!dastProxyJar.exists()) {
				dastProxyJar = new File(DastAutomationManager.AUTOMATION_DIR, DastAutomationManager.AUTOMATION_JAR);
			}
			addComponent(factory, versions, "Dast Automation", ComponentType.DAST_AUTOMATION, dastProxyJar);
		}
		
		//service version
		ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai serviceVersion = factory.createArrayOfKeyValueOfComponentTypestringRgBOSFaiKeyValueOfComponentTypestringRgBOSFai();
		serviceVersion.setKey(ComponentType.SERVICE);
		serviceVersion.setValue(Utils.getCurrentVersion());
		versions.getKeyValueOfComponentTypestringRgBOSFai().add(serviceVersion);
		
		return versions;
	}
	
	/**
	 * Always appends exactly one entry keyed by componentType. When the jar is absent, the entry
	 * still gets a fixed fallback version and an info log instead of an error, so each enabled
	 * component appears once in the list.
	 */
	private void addComponent(ObjectFactory factory, ArrayOfKeyValueOfComponentTypestringRgBOSFai versions, String componentName, ComponentType componentType, File componentJar){
		
		ArrayOfKeyValueOfComponentTypestringRgBOSFai.KeyValueOfComponentTypestringRgBOSFai version = factory.createArrayOfKeyValueOfComponentTypestringRgBOSFaiKeyValueOfComponentTypestringRgBOSFai();
		version.setKey(componentType);
		
		String jarVersion;
		if(componentJar.exists()){
			jarVersion = Utils.getJarVersion(componentJar.getAbsolutePath());
		}else{
			jarVersion = "9.9.999";
			Log.i(TAG, componentName + " jar not found, using default version " + jarVersion);
		}
		
		version.setValue(jarVersion);
		
		versions.getKeyValueOfComponentTypestringRgBOSFai().add(version);
	}
	

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getInstanceId() {
		return instanceId;
	}

	@Override
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	
}
