/*
 * The contract for sending raw log bytes, reporting success as a boolean.
 */
package com.ibm.appscan.saas.external.agentservice;

public interface ExternalAPIWrapper
{
	public boolean uploadLogs(byte[] logContent);
}
