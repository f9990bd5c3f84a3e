/*
 * Declines every case: no application is picked, expired tokens are never retried, JSON errors are
 * dropped.
 */
package com.ibm.appscan.scans.client;

import java.util.Collection;

/**
 * The default implementation for the exception handler interface.
 * 
 */
public class DefaultExceptionHandler implements IExceptionHandler {

	@Override
	public Application handleNoApplication(Collection<Application> apps, String reason, Object context) {
		return null;
	}

	@Override
	public boolean handleTokenExpired() {
		// False makes callers throw HTTPException on a 403.
		return false;
	}

	@Override
	public void handle(Exception e) {
	}

}
