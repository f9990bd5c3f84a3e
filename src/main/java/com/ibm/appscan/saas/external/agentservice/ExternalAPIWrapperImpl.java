/*
 * Uploads agent logs through the scanning service, sending with each call the key, instance id and
 * execution id fixed at construction. A failed call is retried for three attempts in total with a
 * ten second pause between attempts. If every attempt fails, false comes back after about twenty
 * seconds plus the time of the calls. Each failure is logged with its attempt number.
 */
package com.ibm.appscan.saas.external.agentservice;

import com.ibm.android.analyzer.common.Log;
import com.ibm.appscan.saas.external.agentapi.IScanningService;

import java.util.concurrent.TimeUnit;

public class ExternalAPIWrapperImpl implements ExternalAPIWrapper
{

	private static final String TAG = ExternalAPIWrapperImpl.class.getSimpleName();

	private static final int RETRIES = 3;
	private static final long RETRY_INTERVAL = TimeUnit.SECONDS.toMillis(10);

	IScanningService scanservices;
	String key;
	String instanceId;
	String executionId;
	
	public ExternalAPIWrapperImpl(IScanningService scanservices, String key, String instanceId, String executionId){
		this.scanservices = scanservices;
		this.key = key;
		this.instanceId = instanceId;
		this.executionId = executionId;
	}

	@Override
	public boolean uploadLogs(byte[] logContent)
	{
		for(int i = 1; i <= RETRIES; i++){
			try{
				scanservices.uploadLog(key, instanceId, executionId, logContent);
				Log.i(TAG, "Uploaded logs successfully");
				return true;
			}catch(Exception e){
				Log.e(TAG, String.format("Failed attempt %d/%d to upload logs taskId: %s", i, RETRIES, instanceId), e);
				// There is no pause after the last attempt. An interrupt during a pause is
				// swallowed and the next attempt starts at once.
				if(i < RETRIES){
					try
					{
						Thread.sleep(RETRY_INTERVAL);
					}
					catch (InterruptedException ee)
					{
					}
				}
			}
		}
		return false;
	}

}
