// Stand-in for the error type of the scanning SDK that the IDE plug-ins (041, 050) and the Visual
// Studio helper (064) call. The SDK itself cannot be had; this is a plain checked exception.
package com.hcl.appscan.sdk.error;

/**
 * Thrown by the SDK when a scan cannot be prepared or its results cannot be written.
 */
public class AppScanException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text of the error.
	 */
	public AppScanException(String message) {
		super(message);
	}
}
