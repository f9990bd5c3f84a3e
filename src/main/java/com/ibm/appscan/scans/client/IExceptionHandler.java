package com.ibm.appscan.scans.client;

import java.util.Collection;

/**
 * An interface that defines some methods that handle certain exceptional circumstances.  Those
 * circumstances include a token expiring, and no application set on the scan manager.
 * 
 */
public interface IExceptionHandler {
	/**
	 * Handle the case where no application is registered with the scan manager.
	 * @param apps The apps registered with the scan manager.
	 * @param message A message describing the reason why no application is configured.
	 * 	This may be null, meaning the message is just a general message describing the problem.
	 * @param context Additional information that could be useful to the exception handler.
	 * @return The application to use as configured with the scan manager, null if none.
	 */
	public Application handleNoApplication(Collection<Application> apps, String message, Object context);
	
	/**
	 * Handle the case when a OAuth token expires. This occurs when the plugin does not complete
	 * before the authentication token expires.
	 * @return Whether or not the operation should be retried.
	 */
	public boolean handleTokenExpired();
	
	/**
	 * Handle exception that occurs when a JSONException is thrown.
	 * This occurs when the plugin tries to create an application from JSON and fails.
	 * @param e The exception.
	 */
	public void handle(Exception e);
}
