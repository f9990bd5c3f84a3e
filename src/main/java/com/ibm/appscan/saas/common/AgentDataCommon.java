/*
 * Agent state shared across components: host name, IP address, web service host and the running
 * jobs keyed by job ID.
 */
package com.ibm.appscan.saas.common;

import java.util.HashMap;

public interface AgentDataCommon {

	HashMap<String, ProcessWrapper> getRunningJobs();
	String getWebServiceHost();
	void setWebServiceHost(final String webServiceHost);
	String getHostname();
	void setHostname(final String hostname);
	String getIpAddress();
	void setIpAddress(final String ipAddress);

}
